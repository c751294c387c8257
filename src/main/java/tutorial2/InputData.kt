/*
 * Holds a root view, its screenshot, a center point, text and an icon bitmap.
 */
package tutorial2

import android.graphics.Bitmap
import android.graphics.Point
import android.view.View

data class InputData(
    val rootView: View,
    val rootViewScreenshot: Bitmap,
    val centerPosition: Point,
    val text: String,
    val iconBitmap: Bitmap,
)
