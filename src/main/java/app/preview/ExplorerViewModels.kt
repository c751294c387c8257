package app.preview

import androidx.lifecycle.viewModelScope
import app.data.PreviewData
import app.data.PreviewImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The photo explorer's view model: the pages, the include-image setting as [uiState], the page
 * actions. The pages are loaded once the view model is ready.
 */
abstract class BaseViewModel : app.navigation.BaseViewModel() {
    abstract val uiState: StateFlow<Any?>
    abstract val previewList: StateFlow<List<PreviewData>>
    abstract val events: SharedFlow<*>

    /** True while the shown photo is at its default scale (set by the pages). */
    val isZoomed = MutableStateFlow(true)

    abstract fun reload()
    abstract fun selectPreview(position: Int)
    abstract fun shareImage()
    abstract fun swapPhotoMode()
    abstract fun showAdIfNeeded()

    override fun onReady() = reload()

    fun launch(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch(block = block)
}

/** A page's view model: the photo the page shows. */
abstract class EventAccumulator : app.navigation.BaseViewModel() {
    abstract val previewState: StateFlow<PreviewImage>
}
