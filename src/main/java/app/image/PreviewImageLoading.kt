package app.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.data.PreviewImage
import com.github.chrisbanes.photoview.PhotoView
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows the photo in [view]: the file, else the content fetched from its URL. A photo that cannot
 * be read is a failed Result, and the view stays empty.
 */
suspend fun PreviewImage.loadInto(view: PhotoView): Result<Bitmap> {
    val result = withContext(Dispatchers.IO) {
        runCatching {
            val bitmap = if (file != null) BitmapFactory.decodeFile(file.path) else Picasso.get().load(content).get()
            requireNotNull(bitmap) { "No photo at ${file ?: content}" }
        }
    }
    result.onSuccess { view.setImageBitmap(it) }
    return result
}
