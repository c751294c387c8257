/*
 * Turns a photo dialog choice into sharing, saving or editing one draw result, and ends every save
 * in onImported. Share starts an intent built for the drawn output file from the owner's fragment.
 * Save calls onImported directly when the location is already a SavedLocationData; otherwise it
 * opens the name and tags dialog with the result in its bundle. Edit shows the marker edit dialog.
 * onImported may move the clear photo to a timestamped file, then passes the location and updated
 * params to the callback. All Android access goes through the owner's fragment, settings and file
 * manager.
 */
package app.photo.dialog

import androidx.core.os.bundleOf
import app.ads.showNameTagsDialog
import app.dialogs.MarkerEditDialog
import app.dialogs.PhotoAction
import app.location4.DrawResultWithLocation
import app.location4.LocationData2
import app.location4.LocationDataParams
import app.location4.SavedLocationData
import app.mapping.LocationParamsMapper
import app.ui.util.MiscHelpers.startActivityFromFragment
import com.melralor.gps.coordinates.lite.R
import java.io.File
import kotlinx.datetime.Clock

internal class PhotoActionHandler(
    private val callback: (LocationData2, LocationDataParams) -> Unit,
    private val owner: PhotoDialogLauncher
) : Function2<PhotoAction, DrawResultWithLocation, Unit> {
    /** Moves the original image to a new timestamped file if enabled and reports both paths. */
    fun onImported(result: DrawResultWithLocation, params: LocationDataParams) {
        val d = result.drawResult
        val path = d.outputFile.path
        val key = owner.localStorage
            .context
            .getString(R.string.save_clear_photos)
        var imageName: String? = null
        // The preference defaults to true, so the clear photo is kept when the setting was never
        // written.
        if (owner.localStorage.preferences.getBoolean(key, true)) {
            // Any exception, from getOrThrow or either require, becomes null here, so imageName
            // stays null and the callback below still runs.
            val exported: File? = runCatching {
                val target = owner.fileManager
                    .createTimestampedFile(Clock.System.now(), "jpg")
                    .getOrThrow()
                // The new timestamped file is deleted so that renameTo moves onto a free path; if
                // either call returns false, require throws and the move counts as failed.
                require(target.delete())
                require(d.inputFile.renameTo(target))
                target
            }.getOrNull()
            if (exported != null) {
                imageName = exported.path
            }
        }
        // photoPath is always the drawn output; the clear photo's path is set only after a successful move.
        callback(result.locationData, params.copy(clearPhotoPath = imageName, photoPath = path))
    }

    override fun invoke(p1: PhotoAction, p2: DrawResultWithLocation) {
        val locationData = p2.locationData
        when (p1) {
            PhotoAction.Share ->
                startActivityFromFragment(
                    owner.fragment,
                    owner.intentGenerator.createPhotoIntent(locationData, p2.drawResult.outputFile)
                )
            PhotoAction.Save -> {
                if (locationData is SavedLocationData) {
                    onImported(p2, LocationParamsMapper.toParams(locationData))
                } else {
                    // In this branch locationData is not a SavedLocationData, so both casts give
                    // null and the dialog opens without a name or tags.
                    showNameTagsDialog(
                        owner.routing.fragment,
                        "NameTagsPhotoDialog",
                        (locationData as? SavedLocationData)?.name,
                        (locationData as? SavedLocationData)?.tags,
                        bundleOf("routing_data" to p2)
                    )
                }
            }
            PhotoAction.Edit -> {
                val fragment = owner.fragment
                val args = bundleOf("drawResultWithLocationData" to p2)
                // While the fragment is detached, nothing is shown and the Edit choice has no
                // effect.
                if (fragment.isAdded) {
                    val fragmentManager = fragment.parentFragmentManager
                    // Falls back to the fragment itself while it has no view.
                    val lifecycleOwner = runCatching { fragment.viewLifecycleOwner }.getOrDefault(fragment)
                    // A dialog already under this tag is shown again instead of adding a second
                    // one; args is set only on a new instance.
                    val existing = fragmentManager.findFragmentByTag("EditAddressDialog") as MarkerEditDialog?
                    if (existing != null) {
                        existing.show(fragmentManager, lifecycleOwner, "EditAddressDialog")
                    } else {
                        MarkerEditDialog().apply {
                            arguments = args
                            show(fragmentManager, lifecycleOwner, "EditAddressDialog")
                        }
                    }
                }
            }
        }
    }
}
