/*
 * Deletes one saved location through the data manager. Failure posts an error. Success clears the
 * current location data, so the deleted entry is no longer shown.
 */
package app.map.handlers

import app.location4.SavedLocationData
import com.melralor.gps.coordinates.lite.ui.map.MapViewModelImpl

internal class MapLoadCoroutine(
    private val viewModel: MapViewModelImpl,
    private val request: SavedLocationData,
) {
    suspend operator fun invoke() {
        val dataManager = viewModel.dataManager
        val result = dataManager.delete(request)
        result.exceptionOrNull()?.let { exception ->
            viewModel.postError(viewModel.getString(2132017629), exception)
        }
        if (result.isSuccess) {
            viewModel.locationData.value = null
        }
    }
}
