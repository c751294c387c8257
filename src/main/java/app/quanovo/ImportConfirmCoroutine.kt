/*
 * Opens the import confirmation dialog only for a non-empty list. An empty list shows an
 * unsupported-file info message instead and stops there.
 */
package app.quanovo

import app.ui.util.MiscHelpers
import com.melralor.gps.coordinates.lite.R
import app.location4.SavedLocationDataCompat
import com.melralor.gps.coordinates.lite.ui.saved.SavedFragment

fun SavedFragment.confirmImport(items: List<SavedLocationDataCompat>) {
    if (items.isEmpty()) {
        val message = MiscHelpers.getStringFromFragment(R.string.error_no_import_file_supported, this)
        MiscHelpers.showInfoMessageFragment(this, message)
        return
    }

    routing.showImportConfirmDialog(items)
}
