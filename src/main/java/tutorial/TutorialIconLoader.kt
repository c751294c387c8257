/*
 * Loads the circle-location mipmap as a bitmap tinted white in night mode and black otherwise,
 * returning null when the drawable cannot be resolved. The view only supplies the context used for
 * the resources and the night-mode check.
 */
package tutorial

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import app.ui.util.MiscHelpers
import com.melralor.gps.coordinates.lite.R

internal class TutorialIconLoader(val view: View) {
    fun load(): Bitmap? {
        // load icon
        val iconDrawable = AppCompatResources.getDrawable(view.context, R.mipmap.ic_circle_location_128px)
        if (iconDrawable != null) {
            val tintColor = if (MiscHelpers.isNightMode(view.context)) {
                Color.WHITE
            } else {
                Color.BLACK
            }
            iconDrawable.setTint(tintColor)
            // With no size arguments, toBitmap renders the drawable at its intrinsic width and
            // height.
            val iconBitmap = iconDrawable.toBitmap()
            return iconBitmap
        } else {
            return null
        }
    }
}
