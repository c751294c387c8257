// Stand-in for the text-on-photo camera controller, which binds CameraX's camera to the preview
// for a fragment. CameraX is not served and no camera device can be had here: it keeps the
// preview's surface provider and the chosen lens, binds no camera and takes no picture.
package camera

import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.fragment.app.Fragment
import java.io.File

class CameraController(val fragment: Fragment) {
    /** Where the camera's preview goes; null while no preview is shown. */
    var surfaceProvider: Preview.SurfaceProvider? = null

    /** The lens to bind: the back camera unless the front one is chosen. */
    var cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

    /** Binds the camera to [surfaceProvider]; with no camera here, nothing is bound. */
    fun updateBinding() {}

    /** Binds [cameraSelector]'s lens again; with no camera here, nothing is bound. */
    fun bindCamera() = updateBinding()

    /** Binds the camera again when the screen comes back. */
    fun resume() = updateBinding()

    /** Takes a picture into [file] and reports it, or null: with no camera here, always null. */
    fun takePicture(file: File, onTaken: (File?) -> Unit) = onTaken(null)
}
