/*
 * Connects a host fragment to the photo result dialog and the dialogs that follow it.
 * registerResultListeners must run before results arrive: it maps the photo dialog's negative,
 * neutral and positive buttons to Edit, Share and Save for one shared PhotoActionHandler. It also
 * sends name and tags results to that handler's onImported and edit address results to receiver.
 * showPhotoDialog shows or reuses the dialog and starts the background image save. The handler and
 * the save coroutine read this class's public fields.
 */
package app.photo.dialog

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.dialog.action.NegativeAction
import app.dialog.action.NeutralAction
import app.dialog.action.PositiveAction
import app.dialog.setDialogResultListener
import app.dialogs.PhotoAction
import app.dialogs.ResultImageDialog
import app.files.AppSettings
import app.files.FileStorage
import app.intent.ShareIntents
import app.location4.DrawResultWithLocation
import app.location4.LocationData2
import app.location4.LocationDataParams
import app.location4.PhotoSource
import app.permission.PermissionChecker
import app.permission.PermissionRequestController
import app.routing.RouteNavigator
import app.routing.setOnEditAddressDialog
import kotlinx.coroutines.launch

class PhotoDialogLauncher(
    val fragment: Fragment,
    val intentGenerator: ShareIntents,
    val localStorage: AppSettings,
    val fileManager: FileStorage,
    permissionRequester: PermissionRequestController,
    val routing: RouteNavigator
) {
    /**
     * Exposed only as a PermissionChecker; photoDialogCoroutine waits on it before writing any
     * file.
     */
    val permissionChecker: PermissionChecker = permissionRequester

    /** Registers the result listeners of the photo, name tags and edit address dialogs. */
    fun registerResultListeners(
        receiver: (DrawResultWithLocation) -> Unit,
        event: (LocationData2, LocationDataParams) -> Unit
    ) {
        // One handler serves both the photo dialog and the name and tags dialog, so both saving
        // paths end in event.
        val saved = PhotoActionHandler(event, this)
        setDialogResultListener(
            fragment,
            "PhotoDialog",
            BundleArgsCallback { action, bundle ->
                val photoAction = when (action) {
                    NegativeAction -> PhotoAction.Edit
                    NeutralAction -> PhotoAction.Share
                    PositiveAction -> PhotoAction.Save
                    else -> null
                }
                // Any other action maps to null and is ignored without reading the bundle.
                if (photoAction != null) {
                    // A missing or wrongly typed draw result throws with this message, but only
                    // for one of the three buttons.
                    val result = requireNotNull(bundle.get("drawResultWithLocationData") as? DrawResultWithLocation) {
                        "Bundle.getValue(drawResultWithLocationData) returned null"
                    }
                    saved(photoAction, result)
                }
            }
        )
        routing.setOnNameTagsPhotoDialog { result, params -> saved.onImported(result, params) }
        setOnEditAddressDialog(fragment, ResultWrapper(receiver))
    }

    /** Shows the photo dialog and, unless no image is kept, saves the image in the background. */
    fun showPhotoDialog(drawResultWithLocationData: DrawResultWithLocation) {
        val args = bundleOf("drawResultWithLocationData" to drawResultWithLocationData)
        if (fragment.isAdded) {
            val fragmentManager = fragment.parentFragmentManager
            // Falls back to the fragment itself while it has no view.
            val lifecycleOwner = runCatching { fragment.viewLifecycleOwner }.getOrDefault(fragment)
            // Reusing the tagged dialog avoids a duplicate; the reused one keeps its old
            // arguments.
            val existing = fragmentManager.findFragmentByTag("PhotoDialog") as ResultImageDialog?
            if (existing != null) {
                existing.show(fragmentManager, lifecycleOwner, "PhotoDialog")
            } else {
                ResultImageDialog().apply {
                    arguments = args
                    show(fragmentManager, lifecycleOwner, "PhotoDialog")
                }
            }
        }
        // This check is separate from the isAdded check, so the save starts even when no dialog
        // was shown; lifecycleScope cancels it when the fragment is destroyed.
        if (localStorage.getImageSaveMode() != PhotoSource.NoImage) {
            fragment.lifecycleScope.launch {
                photoDialogCoroutine(this@PhotoDialogLauncher, drawResultWithLocationData)
            }
        }
    }
}
