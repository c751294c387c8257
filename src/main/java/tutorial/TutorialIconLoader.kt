package tutorial

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import app.ui.util.MiscHelpers

internal class TutorialIconLoader(val view: View) {
    fun load(): Bitmap? {
        // load icon
        val iconDrawable = t0.a_2.b(view.context, R.mipmap.ic_circle_location_128px)
        if (iconDrawable != null) {
            // Tint is chosen to contrast with the theme: white in night mode, black otherwise.
            val tintColor = if (MiscHelpers.isNightMode(view.context)) {
                Color.WHITE
            } else {
                Color.BLACK
            }
            iconDrawable.setTint(tintColor)
            val iconBitmap = S2.b_2.s(iconDrawable)
            return iconBitmap
        } else {
            // A null icon makes the tutorial builder abandon the whole dialog.
            return null
        }
    }
}
