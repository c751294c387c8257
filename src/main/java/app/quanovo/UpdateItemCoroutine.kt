/*
 * Updates one saved location in storage and posts an error with its cause if the returned Result
 * failed; success does nothing more here.
 */
package app.quanovo

import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.saved.SavedViewModelImpl
import app.location4.SavedLocationData

suspend fun updateItem(viewModel: SavedViewModelImpl, item: SavedLocationData) {
        val result = viewModel.dataManager.update(item)
        result.exceptionOrNull()?.let { e ->
            viewModel.postError(viewModel.getString(R.string.error_update_location_item), e)
        }
    }
