package app.screenshot

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Region
import tutorial2.InputData

/**
 * Each step's picture: the screen's screenshot dimmed, except where the step points, with the
 * step's bitmap drawn centred there (a transparent one leaves the pointed-at views plain).
 */
internal fun List<InputData>.saveCapturesInternal(): List<InputData> = map { step ->
    val image = step.rootViewScreenshot.copy(Bitmap.Config.ARGB_8888, true)
    val icon = step.iconBitmap
    val left = step.centerPosition.x - icon.width / 2
    val top = step.centerPosition.y - icon.height / 2
    Canvas(image).apply {
        save()
        @Suppress("DEPRECATION")
        clipRect(Rect(left, top, left + icon.width, top + icon.height), Region.Op.DIFFERENCE)
        drawColor(Color.argb(160, 0, 0, 0))
        restore()
        drawBitmap(icon, left.toFloat(), top.toFloat(), null)
    }
    step.copy(rootViewScreenshot = image)
}
