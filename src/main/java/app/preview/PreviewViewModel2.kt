package app.preview

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.data.PreviewData
import app.data.PreviewImage
import app.flow.mapState
import app.billing.SwitchedLambda
import com.google.android.gms.internal.measurement.R1_2
import kotlinx.coroutines.flow.StateFlow

class PreviewViewModel2(stateHandle: SavedStateHandle) : EventAccumulator() {
    val previewData: PreviewData
    override val previewState: StateFlow<PreviewImage>

    init {
        val settingsStore = R1_2(1)
        // Construction fails if the "previewData" entry is missing.
        previewData = requireNotNull(stateHandle.get<PreviewData>("previewData"))
        // The photo with the text while the setting is on and that photo exists, else the clear
        // photo; the photo with the text when the setting cannot be read.
        previewState = mapState(viewModelScope, settingsStore.l(viewModelScope)) {
            SwitchedLambda(3, this)(it) as PreviewImage? ?: previewData.image
        }
    }
}
