/*
 * Renders a saved style with two texts onto a plain grey JPEG through DrawRepository and checks
 * the pixels of the written file. Native graphics mode makes Bitmap drawing and JPEG encoding
 * produce real pixels. One text takes its content from the keyed "latitude" value and is drawn red
 * toward the upper left, the other is the fixed "Hello" in blue toward the lower right; each box
 * must hold enough pixels of its own colour and none of the other's, and the source photo must
 * hold neither.
 */
package app.photo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import app.draw.DrawParameters
import app.draw.DrawRepository
import app.draw.DrawResult
import app.draw.KeyedText
import com.melralor.gps.coordinates.lite.TestProcess
import drawable.DataTextContent
import drawable.DrawableStyle
import drawable.DrawableText
import drawable.DrawableTextMetrics
import drawable.NormalizedPoint
import drawable.TextContent
import drawable.TextContent2
import java.io.File
import kotlinx.coroutines.runBlocking
import measure.MeasureBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoRendererTest {

    /**
     * Builds a text at the given size and normalized position, passing the same metrics value for
     * both metrics parameters of DrawableText.
     */
    private fun text(content: TextContent2, color: Int, size: Double, x: Double, y: Double) =
        DrawableTextMetrics(size, 0.0, NormalizedPoint(x, y), false).let { DrawableText(0L, content, color, 0, it, it) }

    /** Pixels of the box (left, top, right, bottom) that pass the colour test. */
    private fun Bitmap.count(box: IntArray, test: (Int) -> Boolean) =
        (box[0] until box[2]).sumOf { x -> (box[1] until box[3]).count { y -> test(getPixel(x, y)) } }

    @Test
    fun drawsTheStyleTextsOnThePhotoAndSavesBothPhotos() = runBlocking {
        TestProcess.start()
        val dir = RuntimeEnvironment.getApplication().filesDir
        val clear = File(dir, "clear.jpg")
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
            .compress(Bitmap.CompressFormat.JPEG, 100, clear.outputStream())
        // The style is saved first so the draw call can look it up by style.id.
        val style = MeasureBuffer(26).save(DrawableStyle(0L, "Two texts", "single", listOf(
            text(DataTextContent("latitude", true), Color.RED, 1.0, 0.3, 0.3),
            text(TextContent("Hello"), Color.BLUE, 0.6, 0.7, 0.75)
        )))
        val drawnFile = File(dir, "drawn.jpg")

        // KeyedText supplies "WWWW" as the value for the "latitude" data text, which is what ends
        // up drawn in red.
        val result = DrawRepository.instance.loadDrawResult(
            DrawParameters(clear, drawnFile, style.id, listOf(KeyedText("latitude", "WWWW", "Latitude")), 1.0)
        ).getOrThrow()

        assertEquals(DrawResult(clear, drawnFile, style.id), result)
        val drawn = BitmapFactory.decodeFile(drawnFile.path)
        val original = BitmapFactory.decodeFile(clear.path)
        // A pixel counts as red only when its red channel beats green by more than 80; grey has
        // equal channels, so (128, 128, 128) fails and JPEG noise on the background stays out. The
        // blue test works the same way.
        val red = { c: Int -> Color.red(c) > Color.green(c) + 80 }
        val blue = { c: Int -> Color.blue(c) > Color.green(c) + 80 }
        val first = intArrayOf(40, 60, 200, 120)
        val second = intArrayOf(220, 200, 340, 250)
        assertTrue(drawn.count(first, red) > 50)
        assertTrue(drawn.count(second, blue) > 30)
        // Neither box holds the other text's colour, so each text lands only at its own position.
        assertEquals(0, drawn.count(first, blue) + drawn.count(second, red))
        // The same checks on the source file show the colour came from drawing and the input was
        // not painted over.
        assertEquals(0, original.count(first, red) + original.count(second, blue))
    }
}
