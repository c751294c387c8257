/*
 * Holds the preview page list, remembers the chosen preview in the SavedStateHandle, and runs the
 * UI's share, swap and ad actions as coroutines. The UI reads read-only views of the state flows
 * and subscribes to a shared flow of one-off events, whose Share and SwapPhoto events each carry
 * the PreviewData they refer to.
 */
package app.preview

import ads.AdvertHolder
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.google.android.gms.internal.measurement.R1_2
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import app.data.PreviewData
import app.flow.mapState

class PreviewViewModel(
    val savedStateHandle: SavedStateHandle
) : BaseViewModel() {

    companion object {
        private const val KEY_SELECTED = "selectedPreviewIndex"
    }

    val previewSource = R1_2(1)

    val uiStateFlow = mapState(
        viewModelScope,
        previewSource.l(viewModelScope),
        SwitchFunction(0)
    )
    override val uiState get() = uiStateFlow

    /**
     * Starts out empty, so the pager has no pages until a list is loaded.
     */
    val previewListFlow =
        MutableStateFlow<List<PreviewData>>(emptyList())
    override val previewList: StateFlow<List<PreviewData>> get() = previewListFlow

    /** The page to show: the selected place's, once the pages are loaded. */
    val selectedIndex = MutableStateFlow(0)

    /**
     * With no replay buffer, an event emitted while nothing collects is not delivered later.
     */
    val eventFlow = MutableSharedFlow<PreviewEvent>()
    override val events: SharedFlow<PreviewEvent> get() = eventFlow

    /* ---------------------------------------------
        Load preview list
    ---------------------------------------------- */

    override fun reload() {
        launch {
            // Replaces the whole list with the provider's pages; any earlier list is discarded.
            loadPreviews()
        }
    }

    /* ---------------------------------------------
        User selects preview
    ---------------------------------------------- */

    override fun selectPreview(position: Int) {
       // An out-of-range position, for example position 0 while the list is still empty, returns
       // without saving anything.
       val data = previewListFlow.value.getOrNull(position) ?: return
        // The PreviewData item itself is saved, not the position, so it must be a type the
        // SavedStateHandle can store.
        savedStateHandle.set(KEY_SELECTED, data)
    }

    /* ---------------------------------------------
        Preview actions
    ---------------------------------------------- */

    override fun shareImage() {
        launch {
            sharePreview()
        }
    }

    override fun swapPhotoMode() {
        launch {
            toggleIncludeImage()
        }
    }

    /* ---------------------------------------------
         Events
    ---------------------------------------------- */

    sealed class PreviewEvent {

        data class Share(
            val previewData: PreviewData
        ) : PreviewEvent()

        data class SwapPhoto(
            val previewData: PreviewData
        ) : PreviewEvent()
    }

    /* ---------------------------------------------
        Ads
    ---------------------------------------------- */

    override fun showAdIfNeeded() {
        // Runs in viewModelScope, so a pending ad request is cancelled when the view model is
        // cleared; a missing advert viewer throws before any ad is shown.
        viewModelScope.launch {
            val advertViewer = requireNotNull(AdvertHolder.advertViewer)
            advertViewer.showInterstitialAdIfNeeded()
        }
    }
}
