/*
 * Converts a location into a saved record and persists it, posting a saved message on success or
 * an error on failure.
 */
package app.quanovo

import app.location4.LocationData2
import app.location4.LocationDataParams
import app.location4.SavedLocationData
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.saved.SavedViewModelImpl
import app.conversion.toSavedLocation
import app.storage.LocationConverter

suspend fun SavedViewModelImpl.saveLocation(
    locationData: LocationData2,
    locationDataParams: LocationDataParams,
) {
    val record = locationData.toSavedLocation(locationDataParams)
    // Anything that is not already a SavedLocationData is persisted as a new record.
    val isNew = locationData !is SavedLocationData
    LocationConverter.persist(dataManager, record, isNew)
        .onFailure { postError(getString(R.string.error_loading_record), it) }
        .onSuccess { postMessage(getString(R.string.record_saved)) }
}
