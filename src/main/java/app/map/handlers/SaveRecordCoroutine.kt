/*
 * Converts a location into a saved record using the given parameters and persists it. Success
 * makes that record the current location data and emits a message. Failure posts an error.
 */
package app.map.handlers

import app.location4.LocationData2
import app.location4.LocationDataParams
import app.location4.SavedLocationData
import app.conversion.toSavedLocation
import app.storage.LocationConverter
import com.melralor.gps.coordinates.lite.ui.map.MapViewModelImpl

internal class SaveRecordCoroutine(
    private val location: LocationData2,
    private val filter: LocationDataParams,
    private val viewModel: MapViewModelImpl,
) {
    suspend operator fun invoke() {
        val savedLocation = location.toSavedLocation(filter)
        val result = savedLocation.run {
            // Only a location that is not already a SavedLocationData is persisted with isNew set
            // to true.
            val isNew = location is SavedLocationData == false
            LocationConverter.persist(viewModel.dataManager, this, isNew)
        }
        // The converted record, not the original location, becomes the current data.
        if (result.isSuccess) {
            viewModel.locationData.value = savedLocation
            viewModel.emit(viewModel.messageEvents, viewModel.getString(2132017785))
        }
        result.exceptionOrNull()?.let { exception ->
            viewModel.postError(viewModel.getString(2132017639), exception)
        }
    }
}
