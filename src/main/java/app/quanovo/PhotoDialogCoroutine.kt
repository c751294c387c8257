/*
 * Passes a drawn result, with its location, to the fragment's photo dialog manager for display.
 */
package app.quanovo

import app.location4.DrawResultWithLocation
import com.melralor.gps.coordinates.lite.ui.saved.SavedFragment

fun SavedFragment.showPhoto(result: DrawResultWithLocation) {
    photoDialogManager.showPhotoDialog(result)
}
