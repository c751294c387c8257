package app.map.handlers

import app.location.LatLng2
import com.melralor.gps.coordinates.lite.ui.map.MapViewModelImpl

internal class ProcessResultCoroutine(
    private val viewModel: MapViewModelImpl,
    private val action: LatLng2
) {
    suspend operator fun invoke() {
        // Suspends until the location arrives, then converts it with the current format before
        // setting.
        viewModel.locationData.value = DialogHelper.toLocationData(
            item = action.awaitLocation(),
            format = viewModel.localStorage.current()
        )
    }
}
