package app.camera

import L.c_2
import android.view.View
import androidx.camera.core.CameraSelector
import androidx.lifecycle.lifecycleScope
import app.analytics.Analytics2
import app.preview.SelectedFilePreview
import app.support.CursorUtils
import app.ui.util.MiscHelpers
import app.util.LruCache
import com.quanoria.android.apps.text.photo.lib.android.ui.preview.StylePreviewFragment
import com.google.android.gms.internal.play_billing.B_2
import kotlinx.coroutines.launch
import java.io.File

/**
 * The action code picks the button: 0 flip camera, 1 edit style, 2 new style, 3 navigation, 4
 * info, 5 take photo, anything else gallery.
 */
class StylePreviewClickListener(private val fragment: StylePreviewFragment, private val action: Int): View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                B_2.n(Analytics2.tracker, "FlipCameraClick")
                val controller = fragment.cameraController
                // Toggle the stored camera facing and rebind with the matching selector
                val isCameraFront = !LruCache.preferences().getBoolean("isCameraFront", false)
                val editor = LruCache.preferences().edit()
                editor.putBoolean("isCameraFront", isCameraFront)
                editor.commit()
                controller.cameraSelector = if (LruCache.preferences().getBoolean("isCameraFront", false)) {
                    CameraSelector.DEFAULT_FRONT_CAMERA
                } else {
                    CameraSelector.DEFAULT_BACK_CAMERA
                }
                controller.bindCamera()
            }
            1 -> {
                B_2.n(Analytics2.tracker, "EditPhotoStyleClick")
                // getOrNull passes null to onStyleSelected when the pager index is outside the
                // style list.
                val style = fragment.viewModel.styles.value.getOrNull(
                    fragment.binding.pager.currentItem
                )
                fragment.onStyleSelected(style)
            }
            2 -> {
                B_2.n(Analytics2.tracker, "NewPhotoStyleClick")
                LruCache.showDialog(
                    fragment,
                    "PhotoStyleNameDialog",
                    MiscHelpers.getString(2132017574, fragment),
                    MiscHelpers.getString(2132017961, fragment),
                    content = c_2.e()
                )
            }
            3 -> {
                CursorUtils.findNavControllerOrNull(fragment)?.o()
            }
            4 -> {
                B_2.n(Analytics2.tracker, "PhotoPreviewInfoClicked")
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    fragment.showPhotoPreviewInfo()
                }
            }
            5 -> {
                B_2.n(Analytics2.tracker, "TakePhotoClicked")
                if (fragment.viewModel.styles.value.isEmpty()) {
                    MiscHelpers.showMessage(fragment, MiscHelpers.getString(2132018392, fragment))
                } else {
                    // A file picked earlier is processed instead of a capture, and only live
                    // capture needs the permission check.
                    val file = fragment.c0().get("selectedFile") as? File
                    if (file != null) {
                        fragment.processSelectedFile(file)
                    } else if (!fragment.permissionHandler.hasPermission()) {
                        // Once permission is granted, the preview is only refreshed. The user must
                        // tap again to capture.
                        val onGranted = StylePreviewRefreshAction(fragment, 1)
                        fragment.viewLifecycleOwner.lifecycleScope.launch {
                            fragment.permissionHandler.requestPermission(onGranted)
                        }
                    } else {
                        fragment.viewModel.runAction { stylePreviewCapture(fragment) }
                    }
                }
            }
            else -> {
                B_2.n(Analytics2.tracker, "SelectFromGalleryClicked")
                // While a selected file is shown, this button clears it and returns to the live
                // preview instead of opening the gallery.
                if (fragment.previewContainerHandler.content is SelectedFilePreview) {
                    fragment.c0().remove("selectedFile")
                    fragment.refreshPreview()
                } else if (fragment.viewModel.styles.value.isEmpty()) {
                    MiscHelpers.showMessage(fragment, MiscHelpers.getString(2132018392, fragment))
                } else {
                    fragment.viewModel.runAction { fragment.openGallery() }
                }
            }
        }
    }
}
