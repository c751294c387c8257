/*
 * Calls clearAll on the view model's data manager, with no error handling of its own.
 */
package app.quanovo

import com.melralor.gps.coordinates.lite.ui.saved.SavedViewModelImpl

suspend fun clearSaved(viewModel: SavedViewModelImpl) {
    viewModel.dataManager.clearAll()
}
