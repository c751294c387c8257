/*
 * Handles clicks on the style preview screen, choosing behavior from an integer action fixed at
 * construction: 0 flips the camera, 1 edits the shown style, 2 opens a naming dialog, 3 navigates
 * up, 4 awaits the preview style, 5 takes or publishes a photo, and any other value handles
 * gallery selection. Every branch except 3 logs an analytics event first. Suspending work runs in
 * the view lifecycle scope or through viewModel.launchWithLoading.
 */
package app.camera

import android.view.View
import androidx.camera.core.CameraSelector
import androidx.lifecycle.lifecycleScope
import app.analytics.Analytics
import app.input.showTextInputDialog
import app.prefs.PrefsHelper
import app.preview.FileSource
import app.support.CursorUtils
import app.ui.util.MiscHelpers
import com.melralor.gps.coordinates.lite.R
import com.quanoria.android.apps.text.photo.lib.android.ui.preview.StylePreviewFragment
import kotlinx.coroutines.launch
import stylepreview.ClickId
import java.io.File

class StylePreviewClickListener(private val fragment: StylePreviewFragment, private val action: Int): View.OnClickListener {
    /**
     * Lets callers pass a ClickId, whose action value picks the branch.
     */
    constructor(fragment: StylePreviewFragment, clickId: ClickId) : this(fragment, clickId.action)

    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                Analytics.logEvent("FlipCameraClick")
                val controller = fragment.cameraController
                // Toggle the stored camera facing and rebind with the matching selector
                val isCameraFront = !PrefsHelper(4).getPreferences().getBoolean("isCameraFront", false)
                val editor = PrefsHelper(4).getPreferences().edit()
                editor.putBoolean("isCameraFront", isCameraFront)
                editor.commit()
                // The selector comes from re-reading the preference, which after the edit holds
                // the toggled value.
                controller.cameraSelector = if (PrefsHelper(4).getPreferences().getBoolean("isCameraFront", false)) {
                    CameraSelector.DEFAULT_FRONT_CAMERA
                } else {
                    CameraSelector.DEFAULT_BACK_CAMERA
                }
                controller.bindCamera()
            }
            1 -> {
                Analytics.logEvent("EditPhotoStyleClick")
                // getOrNull turns a pager position outside the items list into a null style passed
                // to onStyleSelected.
                val style = fragment.viewModel.itemsState.value.getOrNull(
                    fragment.getBinding().stylePager.currentItem
                )
                fragment.onStyleSelected(style)
            }
            2 -> {
                Analytics.logEvent("NewPhotoStyleClick")
                showTextInputDialog(
                    fragment,
                    "PhotoStyleNameDialog",
                    MiscHelpers.getStringFromFragment(2132017574, fragment),
                    MiscHelpers.getStringFromFragment(2132017961, fragment),
                    null,
                    MiscHelpers.getStringFromFragment(R.string.action_ok, fragment)
                )
            }
            3 -> {
                // Does nothing when no navigation controller is found.
                CursorUtils.findNavControllerOrNull(fragment)?.navigateUp()
            }
            4 -> {
                Analytics.logEvent("PhotoPreviewInfoClicked")
                // The coroutine is tied to the view lifecycle, so it is cancelled when the view is
                // destroyed.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    fragment.awaitPreviewStyle()
                }
            }
            5 -> {
                Analytics.logEvent("TakePhotoClicked")
                if (fragment.viewModel.itemsState.value.isEmpty()) {
                    MiscHelpers.showInfoMessageFragment(fragment, MiscHelpers.getStringFromFragment(2132018392, fragment))
                } else {
                    // A File stored under "selectedFile" takes precedence over the camera; as?
                    // yields null when the argument is missing or not a File.
                    val file = fragment.requireArguments().get("selectedFile") as? File
                    if (file != null) {
                        fragment.publishSelectedFile(file)
                    } else if (!fragment.fragmentBridge.hasPermission()) {
                        // Once permission is granted the preview is refreshed, since
                        // StylePreviewRefreshAction calls refreshPreview for any action.
                        val onGranted = StylePreviewRefreshAction(fragment, 1)
                        fragment.viewLifecycleOwner.lifecycleScope.launch {
                            fragment.fragmentBridge.requestPermission(onGranted)
                        }
                    } else {
                        fragment.viewModel.launchWithLoading { stylePreviewCapture(fragment) }
                    }
                }
            }
            else -> {
                Analytics.logEvent("SelectFromGalleryClicked")
                // When the preview already shows a file, this clears the selected file and
                // refreshes instead of opening the gallery, without checking for styles.
                if (fragment.previewContainerHandler.content is FileSource) {
                    fragment.requireArguments().remove("selectedFile")
                    fragment.refreshPreview()
                } else if (fragment.viewModel.itemsState.value.isEmpty()) {
                    MiscHelpers.showInfoMessageFragment(fragment, MiscHelpers.getStringFromFragment(2132018392, fragment))
                } else {
                    fragment.viewModel.launchWithLoading { fragment.fragmentBridge.openGallery() }
                }
            }
        }
    }
}
