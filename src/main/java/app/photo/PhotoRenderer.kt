package app.photo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import drawable.DrawableStyle
import drawable.PhotoResult
import drawable.PhotoSpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import layout.TextAlignment
import measure.MeasureBuffer
import java.io.File

class PhotoRenderer {
    private val timer = MeasureBuffer(29)
    private val textRenderer = MeasureBuffer(26)

    suspend fun processPhoto(spec: PhotoSpec): PhotoResult {

        // Use the stored style when one is referenced and found, otherwise build a default one
        val style: DrawableStyle = measureAndLog("Loading style from database"){
            spec.styleId?.let { textRenderer.loadStyle(it) }
                ?: timer.createStyle(
                    TextAlignment.Center,
                    "default",
                    "default",
                    spec.texts
                )
        }

        val bitmap = measureAndLog("Loading photo from file"){ decodeFile(spec.file) }
        val resultBitmap = measureAndLog("Drawing text on photo"){ drawText(bitmap, style, spec.texts) }
        val outputFile = measureAndLog("Saving result photo to file"){ saveBitmapToFile(resultBitmap, spec) }

        // Saving reports failure as false, so it is turned into an exception here.
        if (!outputFile){
            throw RuntimeException("Failed to save bitmap to file")
        }

        return PhotoResult(spec.file, spec.size, spec.styleId)
    }

    private suspend fun decodeFile(file: File): Bitmap = withContext(Dispatchers.IO) {
        val picturePath = file.path
        // RGB_565 uses 2 bytes per pixel with no alpha, so a 4000x3000 photo takes about 24 MB
        // instead of 48 MB as ARGB_8888.
        var bm = BitmapFactory.decodeFile(picturePath, BitmapFactory.Options().apply {
            inMutable = true
            inPreferredConfig = Bitmap.Config.RGB_565
        })

        // BitmapFactory ignores EXIF orientation; a missing tag gives UNDEFINED and leaves the
        // bitmap unrotated, as do mirrored orientations.
        val orientation: Int = ExifInterface(picturePath).getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_UNDEFINED
        )

        // Rotate the decoded image upright according to its EXIF orientation
        bm = when (orientation) {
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
        strings: List<String>,
    ): Bitmap = withContext(Dispatchers.IO){
        drawTextOnPhoto(strings, bitmap, style)
    }

    private fun rotateBitmap(bitmap: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        // For 90 and 270 degrees the output swaps width and height; true applies filtering while
        // resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private suspend fun <T> measureAndLog(name: String, block: suspend () -> T): T {
        val tic = System.currentTimeMillis()
        val result = block()
        val toc = System.currentTimeMillis()
        // Wall-clock milliseconds over 1000.0 give seconds, e.g. 1250 ms logs 1.25s.
        Log.d("halo_text_photo", "$name took ${(toc - tic) / 1000.0}s")
        return result
    }
}
