/*
 * Replaces the selected-location state with every item from the data manager.
 */
package app.quanovo

import com.melralor.gps.coordinates.lite.ui.saved.SavedViewModelImpl

suspend fun SavedViewModelImpl.loadSavedLocations() {
    _selectedLatLng.value = dataManager.getAllItems()
}
