package app.features

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.ui.util.mapState
import kotlinx.coroutines.flow.MutableStateFlow

class FeaturesViewModel(
    stateHandle: SavedStateHandle
) : BaseViewModel() {
    /**
     * Throws if the "features" argument is missing; the mapping passes values through unchanged.
     */
    override val features = mapState(
        viewModelScope,
        MutableStateFlow(requireNotNull(stateHandle.get<Any>("features")))
    ) {
        it
    }
}
