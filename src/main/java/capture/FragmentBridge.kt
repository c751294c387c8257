package capture

import android.Manifest
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import app.camera.PhotoCaptureMode
import app.core3.PreviewHost
import app.files.FileStorage
import app.permission.PermissionData
import app.permission.PermissionRequestController
import app.photo.preview.PhotoCaptureContract
import app.photo.preview.loadPreviewPhotoCoroutine
import app.prefs.PrefsHelper
import camera.CameraController
import com.melralor.gps.coordinates.lite.R
import com.quanoria.android.apps.text.photo.lib.android.ui.preview.StylePreviewFragment
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock

/**
 * Joins the style preview to where its photos come from: the in-app camera ([cameraController]),
 * the system camera app (PhotoCaptureContract) and the gallery. The launchers are registered as
 * the fragment is made, the camera permission request once it is created.
 */
class FragmentBridge(
    override var fragment: StylePreviewFragment?,
    private val cameraController: CameraController
) : PreviewHost {

    lateinit var permission: PermissionRequestController

    override val locationUtils: FileStorage get() = requireNotNull(fragment).fileStorage

    /** Where the system camera app writes the photo it takes. */
    private var photoUri: Uri? = null

    private val takePhoto = requireNotNull(fragment).registerForActivityResult(
        PhotoCaptureContract { PrefsHelper(4).getPreferences().getBoolean("isCameraFront", false) }
    ) { taken -> onPhoto(if (taken) photoUri else null) }

    private val pickPhoto = requireNotNull(fragment).registerForActivityResult(ActivityResultContracts.GetContent()) {
        onPhoto(it)
    }

    init {
        requireNotNull(fragment).lifecycle.addObserver(LifecycleEventObserver { owner, event ->
            if (event == Lifecycle.Event.ON_CREATE) {
                val host = owner as Fragment
                permission = PermissionRequestController(host, PermissionData(
                    listOf(Manifest.permission.CAMERA),
                    host.getString(R.string.style_preview_camera_rationale),
                    host.getString(R.string.style_preview_camera_denied)
                ))
            }
        })
    }

    /** A photo the camera app took or the gallery gave: copied into the app's folder and shown. */
    private fun onPhoto(uri: Uri?) {
        fragment?.lifecycleScope?.launch { loadPreviewPhotoCoroutine(uri, this@FragmentBridge) }
    }

    fun hasPermission(): Boolean = permission.isAllGranted()

    /** Asks for the camera permission and runs [onGranted] once it is granted. */
    suspend fun requestPermission(onGranted: () -> Unit) {
        if (permission.awaitPermissionResult()) onGranted()
    }

    fun openGallery() = pickPhoto.launch("image/*")

    /** Takes a photo with the system camera app or the in-app camera, as [mode] says. */
    fun capture(mode: PhotoCaptureMode) {
        val fragment = fragment ?: return
        val file = fragment.fileStorage.createTimestampedFile(Clock.System.now(), "jpg").getOrNull() ?: return
        if (mode == PhotoCaptureMode.SystemCamera) {
            photoUri = fragment.fileStorage.getShareUri(file).getOrNull() ?: return
            takePhoto.launch(photoUri)
        } else {
            cameraController.takePicture(file) { fragment.handleCapturedFile(it, false) }
        }
    }
}
