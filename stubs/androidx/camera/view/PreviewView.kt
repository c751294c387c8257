// Stand-in for CameraX's PreviewView (androidx.camera:camera-view), which is not served here: an
// empty view with the scale type and surface provider the text-on-photo preview sets. With no
// camera device, nothing is drawn in it.
package androidx.camera.view

import android.content.Context
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView(context: Context) : FrameLayout(context) {
    enum class ScaleType { FILL_CENTER }

    var scaleType: ScaleType = ScaleType.FILL_CENTER

    val surfaceProvider: Preview.SurfaceProvider = object : Preview.SurfaceProvider {}
}
