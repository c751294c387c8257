package app.features

import app.features.model.ListItem
import kotlinx.coroutines.flow.StateFlow

/** The features list's view model: the rows that FeaturesFragment shows. */
abstract class BaseViewModel : app.navigation.BaseViewModel() {
    abstract val features: StateFlow<List<ListItem>>
}
