package app.features

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.features.model.ActionData
import app.features.model.ActionItem
import app.features.model.ListItem
import app.features.model.StatusItem
import app.lifecycle2.AppLifecycleTracker
import app.ui.util.mapFlow as mapState
import com.melralor.gps.coordinates.lite.R
import kotlinx.coroutines.flow.MutableStateFlow

class FeaturesViewModel(
    stateHandle: SavedStateHandle
) : BaseViewModel() {
    /**
     * Throws if the "features" argument is missing; the header comes first, then one row a feature.
     */
    override val features = mapState(
        viewModelScope,
        MutableStateFlow(requireNotNull(stateHandle.get<Any>("features")))
    ) { features ->
        buildList<ListItem> {
            // Throws IllegalArgumentException when no tracker instance exists.
            val tracker = requireNotNull(AppLifecycleTracker.instance)
            add(StatusItem("${tracker.appName}+", getString(R.string.premium_features_subtitle)))
            addAll((features as List<*>).map { ActionItem(it as ActionData) })
        }
    }
}
