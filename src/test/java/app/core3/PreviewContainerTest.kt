/*
 * Checks that the preview holder switches its container between a photo file and a placeholder.
 * One themed activity is created, and a permission controller for the camera permission is built
 * between create and start. The holder is then assembled from that controller, a fresh container,
 * a background view and a camera controller. The test shows a file and then null, and after each
 * call it checks the holder's content source, the container's children and the background colour.
 */
package app.core3

import android.Manifest
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import app.permission.PermissionData
import app.permission.PermissionRequestController
import app.preview.FileSource
import app.preview.PlaceholderSource
import app.ui.listeners.ImageViewTarget
import camera.CameraController
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreviewContainerTest {

    @Test
    fun showsTheGivenFileElseThePlaceholderWithoutCameraPermission() {
        TestProcess.start()
        val controller = TestProcess.themedActivity()
        val activity = controller.create().get()
        // Built after create() and before start(), because the controller registers its request
        // with the activity, which is allowed only before STARTED.
        val permission = PermissionRequestController(activity, PermissionData(listOf(Manifest.permission.CAMERA), "", null))
        controller.start().resume()
        val container = RelativeLayout(activity)
        val background = View(activity)
        val holder = SharedHolder(
            hostActivity = permission,
            container = container,
            imagePreviewView = background,
            cameraController = CameraController(Fragment()),
        )

        val file = File("photo.png")
        holder.showImageFile(file)
        assertEquals(FileSource(file), holder.content)
        assertTrue(container.getChildAt(0).tag is ImageViewTarget)

        // Null takes the placeholder path: the content becomes the placeholder source, the file
        // view is replaced so that only one child remains, and the background view gets a fixed
        // colour.
        holder.showImageFile(null)
        assertSame(PlaceholderSource, holder.content)
        assertEquals(1, container.childCount)
        val placeholder = (container.getChildAt(0) as ImageView).drawable
        assertSame(activity.getDrawable(R.drawable.preview_placeholder)!!.constantState, placeholder.constantState)
        assertEquals(0xFF888888.toInt(), (background.background as ColorDrawable).color)
        controller.pause().stop().destroy()
        // Runs main-looper tasks queued within one second of the paused clock, so work posted
        // during teardown finishes inside this test.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
