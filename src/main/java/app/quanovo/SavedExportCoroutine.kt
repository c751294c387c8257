package app.quanovo

import app.ui.util.MiscHelpers
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.model.data.SavedLocationData
import com.melralor.gps.coordinates.lite.ui.saved.SavedFragment

suspend fun SavedFragment.exportPhoto(savedLocationData: SavedLocationData) {
    // A resolved file starts the export. A failed resolution shows the generic error together with
    // its cause.
    val resolvedFile = fileManager.resolveFile(savedLocationData.clearPhotoPath)
    resolvedFile.getOrNull()?.let {
        routeNavigator.launchExport(savedLocationData, it)
    }
    resolvedFile.onFailure {
        MiscHelpers.showErrorMessageFragment(this, getString(R.string.status_error_generic_without_code), it)
    }
}
