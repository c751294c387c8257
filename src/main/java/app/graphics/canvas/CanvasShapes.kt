package app.graphics.canvas

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

/** Draws [text] centred on [center], with a paint aligned to the centre. */
fun Canvas.drawCenteredText(text: String, center: Pair<Float, Float>, paint: Paint) {
    // Ascent is negative, so this moves the baseline down by half the glyph height.
    val y = center.second - (paint.descent() + paint.ascent()) / 2
    drawText(text, center.first, y, paint)
}

/** Draws the path [block] builds with [paint]. */
fun Canvas.drawShape(paint: Paint, block: Path.() -> Unit) {
    drawPath(Path().apply(block), paint)
}
