package app.ui.listeners

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Picasso target that shows the loaded bitmap, or the request's error drawable, in [view]. Picasso
 * holds targets weakly, so the caller keeps a reference (ResultImageDialog keeps it in the view's
 * tag). Both kinds in use, 0 (ResultImageDialog) and 1 (the preview container), do the same.
 */
class ImageViewTarget(val view: ImageView, val kind: Int) : Target {
    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        view.setImageBitmap(bitmap)
    }

    override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
        view.setImageDrawable(errorDrawable)
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        view.setImageDrawable(placeHolderDrawable)
    }
}
