package app.photo.dialog

import android.widget.Toast
import app.location4.DrawResultWithLocation
import app.location4.PhotoSource
import app.ui.util.getStringFromFragment
import com.melralor.gps.coordinates.lite.R

/**
 * Saves the image chosen by the image save mode once the permission is granted
 * and shows a toast if saving fails.
 */
internal suspend fun photoDialogCoroutine(
    owner: PhotoDialogLauncher,
    result: DrawResultWithLocation
) {
    // Suspends until the permission answer; when denied, nothing is saved and no toast appears.
    if (owner.permissionChecker.awaitPermissionResult()) {
        val success = when (owner.localStorage.getImageSaveMode()) {
            PhotoSource.FilledImage -> owner.fileManager.importFile(result.drawResult.outputFile).isSuccess
            PhotoSource.ClearImage -> owner.fileManager.importFile(result.drawResult.inputFile).isSuccess
            // Counts as success so no failure toast is shown.
            PhotoSource.NoImage -> true
        }
        if (!success)
            // A detached fragment has no context, so the toast is skipped.
            owner.fragment.context?.let {
                Toast.makeText(it, getStringFromFragment(R.string.map_result_image_failed, owner.fragment), Toast.LENGTH_SHORT).show()
            }
    }
}
