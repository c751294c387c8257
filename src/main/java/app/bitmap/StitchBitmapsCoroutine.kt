/*
 * Stacks the given bitmaps top to bottom into one ARGB_8888 bitmap. The result is as wide as the
 * widest bitmap and as tall as all heights added together, drawn over a white or black fill chosen
 * by night mode.
 */
package app.bitmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import app.ui.util.MiscHelpers
import app.lifecycle2.AppLifecycleTracker
import java.util.ArrayList

fun StitchBitmapsCoroutine(bitmaps: ArrayList<Bitmap>): Bitmap {
    val width = bitmaps.maxOf { it.width }
    val height = bitmaps.sumOf { it.height }

    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    // image background for canvas
    val activity = requireNotNull(AppLifecycleTracker.instance).currentActivity
    // With no current activity, light mode is assumed and the fill is white.
    val isLightMode = !(activity != null && MiscHelpers.isNightMode(activity))
    canvas.drawColor(if (isLightMode) Color.WHITE else Color.BLACK)

    var y = 0f
    bitmaps.forEach { img ->
        // draw the image, centered and non overlapping
        val x = (width - img.width) / 2f
        canvas.drawBitmap(img, x, y, null)
        y += img.height
    }

    return bitmap
}
