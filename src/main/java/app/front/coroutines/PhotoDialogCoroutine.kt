/*
 * Shows the photo dialog for a draw result paired with its location, through the fragment's dialog
 * manager.
 */
package app.front.coroutines

import app.location4.DrawResultWithLocation
import com.melralor.gps.coordinates.lite.ui.front.FrontFragment

class PhotoDialogCoroutine(private val fragment: FrontFragment) {
    fun execute(it: DrawResultWithLocation) {
        fragment.photoDialogManager.showPhotoDialog(it)
    }
}
