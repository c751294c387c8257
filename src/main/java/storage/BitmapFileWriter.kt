package storage

import android.graphics.Bitmap
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Writes pictures to files (the radar's shared chart). */
class BitmapFileWriter {
    suspend fun write(file: File, bitmap: Bitmap, format: Bitmap.CompressFormat): File = withContext(Dispatchers.IO) {
        file.outputStream().use { bitmap.compress(format, 100, it) }
        file
    }
}
