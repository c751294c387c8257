package app.map.handlers

import app.location4.LocationData2
import com.melralor.gps.coordinates.lite.ui.map.MapViewModelImpl
import java.io.File

internal class ExportFileCoroutine(
    private val viewModel: MapViewModelImpl,
    private val file: File,
    private val timestamp: Long?,
    private val filter: LocationData2,
) {
    suspend operator fun invoke() {
        val result = viewModel.photoDialog.savePhoto(file, timestamp, filter)
        // Success emits the drawn photo on the event flow; failure only shows an error,
        // emitting nothing.
        result.getOrNull()?.let { value ->
            viewModel.eventFlow.emit(value)
        }
        result.exceptionOrNull()?.let { throwable ->
            viewModel.postError(viewModel.getString(2132018413), throwable)
        }
    }
}
