/*
 * Resolves a saved place's photo path through the file manager, then opens the dynamic data screen
 * with the resolved file, or shows a file-not-found error that carries the failure.
 */
package app.map.handlers

import app.location4.SavedLocationData
import app.ui.util.showErrorMessage
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.map.MapFragment

internal suspend fun MapFragment.navigateToPhotoFile(location: SavedLocationData) {
    val key = location.clearPhotoPath
    fileManager.resolveFile(key).onSuccess {
        routing.navigateToDynamicData(location, it)
    }.onFailure {
        showErrorMessage(getString(R.string.file_not_found), it)
    }
}
