/*
 * Hands a draw result, together with its location, straight to the fragment's photo dialog manager
 * to show.
 */
package app.map.handlers

import app.location4.DrawResultWithLocation
import com.melralor.gps.coordinates.lite.ui.map.MapFragment

internal class PhotoDialogCoroutine(
    private val fragment: MapFragment
) {
    suspend operator fun invoke(command: DrawResultWithLocation) {
        fragment.photoDialogManager.showPhotoDialog(command)
    }
}
