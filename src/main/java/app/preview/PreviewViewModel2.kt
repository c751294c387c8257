package app.preview

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.data.PreviewData
import app.data.PreviewImage
import app.flow.mapState
import com.google.android.gms.internal.measurement.R1_2
import kotlinx.coroutines.flow.StateFlow

class PreviewViewModel2(stateHandle: SavedStateHandle) : EventAccumulator() {
    val previewData: PreviewData
    override val previewState: StateFlow<PreviewImage>

    init {
        val settingsStore = R1_2(1)
        // Construction fails if the "previewData" entry is missing.
        previewData = requireNotNull(stateHandle.get<PreviewData>("previewData"))
        // The mapping ignores its input, so the state always holds previewData.image.
        previewState = mapState(viewModelScope, settingsStore.l(viewModelScope)) { previewData.image }
    }
}
