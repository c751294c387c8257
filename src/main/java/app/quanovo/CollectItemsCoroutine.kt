/*
 * Stores the items picked from an import as saved locations, then reports success or an error
 * through the view model.
 */
package app.quanovo

import app.location4.SavedLocationData
import app.location4.SavedLocationDataCompat
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.saved.SavedViewModelImpl

suspend fun collectItems(viewModel: SavedViewModelImpl, items: List<SavedLocationDataCompat>) {
    // Items whose savedLocationData is null are dropped, so a list holding only such items is
    // stored as empty and reports the no-coordinates error.
    val savedLocations: List<SavedLocationData> = items.mapNotNull { savedItem -> savedItem.savedLocationData }
    viewModel.dataManager.saveAll(savedLocations)
    if (savedLocations.isNotEmpty()) {
        viewModel.emit(viewModel.messageEvents, viewModel.getString(R.string.items_saved))
    } else {
        viewModel.postError(viewModel.getString(R.string.error_no_gps_coordinates_to_save), null)
    }
}
