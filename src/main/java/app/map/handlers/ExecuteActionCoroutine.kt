/*
 * Reads one location from the view model's location manager and publishes it as location data
 * built with the stored filter. A null reading or a thrown failure posts an error instead.
 */
package app.map.handlers

import app.geofence.suspendRunCatching
import app.locationreader.readLocation
import helpers.createLocationData
import com.melralor.gps.coordinates.lite.ui.map.MapViewModelImpl

internal class ExecuteActionCoroutine(
    private val tag: String,
    private val viewModel: MapViewModelImpl
) {
    suspend operator fun invoke() {
        // No reading within the reader's wait counts as a failure.
        val result = suspendRunCatching { requireNotNull(readLocation(viewModel.locationManager)) }
        if (result.isSuccess) {
            viewModel.locationData.value = createLocationData(
                result.getOrThrow(),
                viewModel.localStorage.getFilter()
            )
        }
        // A result is either a success or a failure, so exactly one of these two branches runs.
        result.exceptionOrNull()?.let { exception ->
            viewModel.postError(viewModel.getString(2132018022), exception)
        }
    }
}
