package app.graphics

import android.graphics.Canvas
import android.graphics.Paint

/**
 * A line drawing: each lineTo draws from the last point to the given one.
 */
class LineDrawing(private val canvas: Canvas, private val paint: Paint) {
    private var last: Pair<Float, Float>? = null

    fun moveTo(point: Pair<Float, Float>) {
        last = point
    }

    fun lineTo(point: Pair<Float, Float>) {
        last?.let { canvas.drawLine(it.first, it.second, point.first, point.second, paint) }
        last = point
    }
}

/** Draws the lines [block] gives with [paint]. */
fun Canvas.draw(paint: Paint, block: LineDrawing.() -> Unit) {
    LineDrawing(this, paint).block()
}
