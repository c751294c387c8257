// Stand-in for the text-on-photo camera controller, which binds CameraX's camera to the preview
// for a fragment. CameraX is not served and no camera device can be had here: it keeps the
// preview's surface provider and binds no camera.
package camera

import androidx.camera.core.Preview
import androidx.fragment.app.Fragment

class CameraController(val fragment: Fragment) {
    /** Where the camera's preview goes; null while no preview is shown. */
    var surfaceProvider: Preview.SurfaceProvider? = null

    /** Binds the camera to [surfaceProvider]; with no camera here, nothing is bound. */
    fun updateBinding() {}
}
