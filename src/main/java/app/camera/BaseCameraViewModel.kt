package app.camera

import app.navigation.BaseViewModel
import drawable.DrawableStyle
import drawable.DynamicDataBundle
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/** What the style preview screen reads and calls on its view model. */
abstract class BaseCameraViewModel : BaseViewModel() {
    /** Emits once the styles are there and the camera may start. */
    abstract val eventFlow: SharedFlow<Unit>

    /** Emits the style to select, such as a newly added one. */
    abstract val selectionFlow: SharedFlow<DrawableStyle>

    abstract val itemsState: StateFlow<List<DrawableStyle>>

    abstract val dynamicDataState: StateFlow<DynamicDataBundle>

    abstract val currentPositionState: StateFlow<Int>

    abstract fun setCurrentItemPosition(position: Int)

    abstract fun loadInitialState()

    abstract fun startCameraIfReady()

    abstract fun addItem(name: String)
}
