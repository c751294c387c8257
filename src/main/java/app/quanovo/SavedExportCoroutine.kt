/*
 * Resolves the saved place's clear photo path to a file. On success it opens the dynamic data
 * screen with that file; on failure it shows a generic error carrying the exception.
 */
package app.quanovo

import app.ui.util.MiscHelpers
import com.melralor.gps.coordinates.lite.R
import app.location4.SavedLocationData
import com.melralor.gps.coordinates.lite.ui.saved.SavedFragment

suspend fun SavedFragment.exportPhoto(savedLocationData: SavedLocationData) {
    val resolvedFile = fileStorage.resolveFile(savedLocationData.clearPhotoPath)
    resolvedFile.getOrNull()?.let {
        routing.navigateToDynamicData(savedLocationData, it)
    }
    resolvedFile.onFailure {
        MiscHelpers.showErrorMessageFragment(this, getString(R.string.status_error_generic_without_code), it)
    }
}
