package app.map.handlers

import app.location.LocationReader
import com.melralor.gps.coordinates.lite.ui.map.MapViewModelImpl

internal class ExecuteActionCoroutine(
    private val tag: String,
    private val viewModel: MapViewModelImpl
) {
    suspend operator fun invoke() {
        val result = LocationReader(tag).read()
        if (result.isSuccess) {
            // getOrThrow cannot throw here because isSuccess was just checked.
            viewModel.locationData.value = DialogHelper.toLocationData(
                item = result.getOrThrow(),
                format = viewModel.localStorage.current()
            )
        }
        // Failure leaves the current location unchanged and shows an error.
        result.exceptionOrNull()?.let { exception ->
            viewModel.showError(viewModel.getString(2132018022), exception)
        }
    }
}
