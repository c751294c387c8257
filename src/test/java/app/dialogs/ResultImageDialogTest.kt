/*
 * Checks that the result dialog displays the drawn image file and returns the same draw result
 * when confirmed. A real 8 × 5 PNG is written to a temp file, and a dialog is shown with a draw
 * result naming it as the output. The test polls the image view until a drawable arrives. The
 * positive button must then deliver an equal draw result to the tag's listener, and the temp file
 * is removed at the end.
 */
package app.dialogs

import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.dialog.action.getValue
import app.draw.DrawResult
import app.location.Coordinate
import app.location.Gps
import app.location.LatLng2
import app.location4.DrawResultWithLocation
import app.location4.LocationAddress
import app.location4.LocationMode
import app.location4.NewLocationData
import app.time.ExportTimestamp
import app.ui.util.DialogHelper
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.time.Instant
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResultImageDialogTest {

    @Test
    fun showsTheDrawnPhotoAndReturnsTheResultForShare() {
        TestProcess.start()
        val output = File.createTempFile("drawn", ".png").also {
            // A blank 8 × 5 RGB image, enough for a decoder to report a width of 8.
            ImageIO.write(BufferedImage(8, 5, BufferedImage.TYPE_INT_RGB), "png", it)
        }
        val controller = TestProcess.themedActivity()
        val host = Fragment()
        controller.setup().get().supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val results = mutableListOf<DrawResultWithLocation>()
        DialogHelper.registerBundleResultListener(host, "PhotoDialog") { _, bundle ->
            results += bundle.getValue<DrawResultWithLocation>("drawResultWithLocationData")
        }
        val place = NewLocationData(
            Coordinate(LatLng2(48.8584, 2.2945), ExportTimestamp(Instant.EPOCH), 4.0, Gps),
            null, null, LocationAddress("75007 Paris", null, "France", null), LocationMode.DD, null
        )
        val result = DrawResultWithLocation(DrawResult(File("in.jpg"), output, null), place)
        val dialog = ResultImageDialog().apply {
            arguments = bundleOf("drawResultWithLocationData" to result)
            show(host.childFragmentManager, host, "PhotoDialog")
        }
        shadowOf(Looper.getMainLooper()).idle()
        val image = (dialog.dialog as AlertDialog).findViewById<ImageView>(R.id.image)!!
        // Picasso decodes on its own threads and delivers its batch on the main looper after a
        // delay of the (paused) clock.
        repeat(100) {
            if (image.drawable == null) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            }
        }
        // A width of 8 matches the image written at the start.
        assertEquals(8, (image.drawable as BitmapDrawable).bitmap.width)

        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The returned result must equal the one passed in the arguments.
        assertEquals(listOf(result), results)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Removes the temp image written at the start.
        output.delete()
    }
}
