/*
 * Resolves a saved location's photo path to a file and, on success, navigates with a photo intent
 * built from it; on failure, posts an error instead.
 */
package app.quanovo

import app.location4.SavedLocationData
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.saved.SavedViewModelImpl

suspend fun SavedViewModelImpl.importFile(savedLocation: SavedLocationData) {
    // A null file in a successful result throws here rather than reaching the intent.
    fileManager.resolveFile(savedLocation.photoPath)
        .onSuccess { file ->
            onNavigationIntent(
                intentGenerator.createPhotoIntent(
                    savedLocation,
                    requireNotNull(file)
                )
            )
        }
        .onFailure { postError(getString(R.string.error_creating_link), it) }
}
