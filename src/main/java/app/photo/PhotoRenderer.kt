/*
 * Loads a photo, turns it upright, draws text on it and writes it out as a JPEG. processPhoto runs
 * four steps in order: it picks a style, decodes the file, draws the spec's texts and saves the
 * result. Each step goes through measureAndLog, which logs how long it took. Decoding, drawing and
 * saving run on the IO dispatcher. A failed save throws; otherwise the result carries the spec's
 * input file, output file and style id.
 */
package app.photo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import app.core4.CommonUtils
import drawable.DrawableStyle
import drawable.DynamicData
import drawable.PhotoResult
import drawable.PhotoSpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.layout.AnchorPosition
import measure.MeasureBuffer
import drawabletext.ViewSize
import java.io.File

class PhotoRenderer {
    private val timer = MeasureBuffer(29)
    private val textRenderer = MeasureBuffer(26)

    suspend fun processPhoto(spec: PhotoSpec): PhotoResult {

        // Use the stored style when one is referenced and found, otherwise build a default one
        val style: DrawableStyle = measureAndLog("Loading style from database"){
            spec.styleId?.let { textRenderer.loadStyle(it) }
                ?: timer.createStyle(
                    AnchorPosition.Center,
                    "default",
                    "default",
                    spec.texts
                )
        }

        val bitmap = measureAndLog("Loading photo from file"){ decodeFile(spec.file) }
        val resultBitmap = measureAndLog("Drawing text on photo"){ drawText(bitmap, style, spec.texts) }
        val outputFile = measureAndLog("Saving result photo to file"){ saveBitmapToFile(resultBitmap, spec) }

        // outputFile is the save step's Boolean. It is false when compress fails or when writing
        // throws.
        if (!outputFile){
            throw RuntimeException("Failed to save bitmap to file")
        }

        return PhotoResult(spec.file, spec.output, spec.styleId)
    }

    private suspend fun decodeFile(file: File): Bitmap = withContext(Dispatchers.IO) {
        val picturePath = file.path
        // The photo is decoded as mutable so text can be drawn on it in place. RGB_565 stores 2
        // bytes per pixel with no alpha, half of what ARGB_8888 needs.
        var bm = BitmapFactory.decodeFile(picturePath, BitmapFactory.Options().apply {
            inMutable = true
            inPreferredConfig = Bitmap.Config.RGB_565
        })

        // A missing orientation tag reads as ORIENTATION_UNDEFINED, which falls to the else
        // branch, so the image is not rotated.
        val orientation: Int = ExifInterface(picturePath).getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_UNDEFINED
        )

        // Rotate the decoded image upright according to its EXIF orientation
        bm = when (orientation) {
            // Only the three pure rotations are handled. Mirrored or transposed orientations are
            // left as decoded.
            ExifInterface.ORIENTATION_ROTATE_180 -> rotateBitmap(bm!!, 180.0F)
            ExifInterface.ORIENTATION_ROTATE_90 -> rotateBitmap(bm!!, 90.0F)
            ExifInterface.ORIENTATION_ROTATE_270 -> rotateBitmap(bm!!, 270.0F)
            else -> {bm}
        }
        bm
    }

    private suspend fun drawText(
        bitmap: Bitmap,
        style: DrawableStyle,
        strings: List<DynamicData>,
    ): Bitmap = withContext(Dispatchers.IO){
        drawTextOnPhoto(strings, bitmap, style)
    }

    /**
     * Draws each text of the style at its place on the photo; a data text shows the value of its
     * key, and one whose key is not given is left out.
     */
    private fun drawTextOnPhoto(texts: List<DynamicData>, bitmap: Bitmap, style: DrawableStyle): Bitmap {
        // A rotated bitmap may not be mutable, so it is copied into a mutable one before drawing.
        // The copy keeps the bitmap's own config, or uses ARGB_8888 when that config is null.
        val result = if (bitmap.isMutable) bitmap else bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, true)
        // If two texts share a key, associate keeps the later one's text.
        val values = LinkedHashMap(texts.associate { it.key to it.text })
        val canvas = Canvas(result)
        style.drawableTexts.mapNotNull { CommonUtils.toDrawableText(it, values) }.forEach {
            // Each text gets the full bitmap size before it draws, for example ViewSize(3000f,
            // 4000f) for a 3000x4000 photo.
            it.updateCanvasSize(ViewSize(result.width.toFloat(), result.height.toFloat()))
            it.draw(canvas, null)
        }
        return result
    }

    /**
     * Writes the result as a JPEG of the spec's quality (0..1); false when it could not be written.
     */
    private suspend fun saveBitmapToFile(bitmap: Bitmap, spec: PhotoSpec): Boolean = withContext(Dispatchers.IO) {
        // Any exception, from opening the output file or from compressing, is turned into false.
        runCatching {
            spec.output.outputStream().use {
                // The quality is scaled and truncated: 0.857 becomes 85, and 1.2 becomes 120,
                // which is clamped to 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, (spec.quality * 100).toInt().coerceIn(0, 100), it)
            }
        }.getOrDefault(false)
    }

    private fun rotateBitmap(bitmap: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        // Filtering smooths the rotated pixels. A 90 or 270 degree turn swaps the dimensions, so
        // 4000x3000 becomes 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private suspend fun <T> measureAndLog(name: String, block: suspend () -> T): T {
        val tic = System.currentTimeMillis()
        val result = block()
        val toc = System.currentTimeMillis()
        // The elapsed milliseconds are shown in seconds, so 1234 ms logs as 1.234s.
        Log.d("halo_text_photo", "$name took ${(toc - tic) / 1000.0}s")
        return result
    }
}
