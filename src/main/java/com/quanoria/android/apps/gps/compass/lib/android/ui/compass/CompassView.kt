/*
 * Draws a compass dial that turns with the current heading, so the heading always sits at the top
 * of the view. It draws ticks, N/E/S/W letters, degree labels, a red needle toward dial north, and
 * marks for the heading and an optional destination. Both setters store the new angle and call
 * invalidate, so draw repaints with it. Every position comes from the two CompassPoint extensions,
 * which map a compass angle to screen coordinates. They use the size and centre of a CompassPoint
 * that is built afresh on each draw. Later drawing steps paint over earlier ones, so the red
 * destination band sits beneath all ticks.
 */
package com.quanoria.android.apps.gps.compass.lib.android.ui.compass

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import app.compass.CompassPoint
import app.graphics.canvas.drawCenteredText
import app.graphics.canvas.drawShape
import app.ui.util.isNightMode
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class CompassView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {

    /**
     * Night mode is checked only when each paint below is created, so the colours are fixed for
     * the life of the view.
     */
    @ColorInt
    private fun getMainColor() = if (context.isNightMode) Color.WHITE else Color.BLACK

    private val currentLinePaint = Paint().apply {
        color = getMainColor()
        strokeWidth = 10f
    }
    private val majorTickPaint = Paint().apply {
        color = getMainColor()
        strokeWidth = 8f
    }
    private val minorTickPaint = Paint().apply {
        color = getMainColor()
        strokeWidth = 4f
    }
    private val largeTextPaint = TextPaint().apply {
        color = getMainColor()
        textSize = 60f
        textAlign = Paint.Align.CENTER
    }
    private val smallTextPaint = TextPaint().apply {
        color = getMainColor()
        textSize = 40f
        textAlign = Paint.Align.CENTER
    }
    private val pointerPaint = Paint().apply {
        color = Color.RED
    }
    private val arcPaint = Paint().apply {
        color = Color.RED
        strokeWidth = 6f
    }

    /**
     * Heading in degrees, and both extension functions add it to every angle, so changing it
     * rotates the whole dial.
     */
    private var currentOrientation = 0
    /**
     * Null hides the red band, the destination label and the destination mark.
     */
    private var destinationOrientation: Int? = null

    fun setCurrentOrientation(currentOrientation: Int) {
        this.currentOrientation = currentOrientation
        invalidate()
    }

    fun setDestinationOrientation(destinationOrientation: Int?) {
        this.destinationOrientation = destinationOrientation
        invalidate()

    }

    /**
     * Returns one segment as the four floats drawLines expects, running from the base radius out
     * to krate times it along the mapped angle.
     */
    private fun CompassPoint.points(angle: Int, krate: Float): FloatArray {

        // Screen angle is 180 - angle + heading, with x from sine and y from cosine. With heading
        // 0, angle 0 gives 180 and lands straight above the centre, and angle 90 gives 90 and
        // lands to its right. A negative remainder gives the same sine and cosine, so it places
        // the point correctly.
        val angleInRadians = Math.toRadians(((180 - angle + currentOrientation) % 360).toDouble()).toFloat()
        val x = radius * sin(angleInRadians)
        val y = radius * cos(angleInRadians)

        return floatArrayOf(
            x + centerX,
            y + centerY,
            x * krate + centerX,
            y * krate + centerY
        )
    }

    /**
     * Same mapping as points, but returns a single point at krate times the base radius, used to
     * anchor text and line ends.
     */
    private fun CompassPoint.fraktion(angle: Int, krate: Float): Pair<Float, Float> {
        val angleInRadians = Math.toRadians(((180 - angle + currentOrientation) % 360).toDouble()).toFloat()
        val x = radius * sin(angleInRadians) * krate + centerX
        val y = radius * cos(angleInRadians) * krate + centerY
        return Pair(x, y)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val destination = destinationOrientation
        // The base size is min(width, height) / 3.5, so in a 700 px wide view it is 200 and labels
        // at 1.6 times land 320 px from the centre, inside the 350 px half-width.
        val compassPoint = CompassPoint(
            min(width, height) / 3.5f,
            width / 2f,
            height / 2f,
        )

        // Draw a red area between current and destination direction
        if (destination != null) {

            val minO = min(destination, currentOrientation)
            val maxO = max(destination, currentOrientation)

            // One red radial line per whole degree, from the base radius out to 1.2 times it, so
            // consecutive degrees fill in as a band.
            val drawArc: (Int) -> Unit = { i ->
                canvas.drawLines(
                    compassPoint.points(i, 1.2f),
                    arcPaint,
                )
            }

            // A gap above 180 means the short way crosses north. For destination 350 and heading
            // 10, it draws 350..360 and then 0..10 instead of 10..350.
            if (maxO - minO > 180) {
                (maxO..360).forEach(drawArc)
                (0..minO).forEach(drawArc)
            } else {
                (minO..maxO).forEach(drawArc)
            }
        }

        // Draw evenly spaced lines for each 2deg difference
        (0 until 360 step 2).forEach { i ->
            canvas.drawLines(
                compassPoint.points(i, 1.2f), minorTickPaint
            )
        }

        canvas.drawCenteredText(
            "N",
            compassPoint.fraktion(0, 0.7f),
            largeTextPaint,
        )


        canvas.drawCenteredText(
            "E",
            compassPoint.fraktion(90, 0.7f),
            largeTextPaint,
        )

        canvas.drawCenteredText(
            "S",
            compassPoint.fraktion(180, 0.7f),
            largeTextPaint,
        )

        canvas.drawCenteredText(
            "W",
            compassPoint.fraktion(270, 0.7f),
            largeTextPaint,
        )

        // Records whether the destination label replaced a 30-degree label, so it is drawn exactly
        // once.
        var destinationTextDrawn = false

        // Draw degree labels and major ticks every 30 degrees
        (0 until 360 step 30).forEach { i ->

            if (destination != null && (abs(destination - i) <= 10 || abs(destination - i) >= 350)) {
                // A destination within 10 degrees of this mark, counting across 0/360 through the
                // >= 350 test, replaces the small label. Destination 355 therefore replaces the
                // label at 0.
                canvas.drawCenteredText(
                    destination.toString(),
                    compassPoint.fraktion(destination, 1.6f),
                    largeTextPaint,
                )
                destinationTextDrawn = true
            } else {
                canvas.drawCenteredText(
                    i.toString(),
                    compassPoint.fraktion(i, 1.5f),
                    smallTextPaint,

                )
            }

            canvas.drawLines(
                compassPoint.points(i, 1.2f), majorTickPaint
            )
        }

        // wenn destination orientation not drawn with above code
        if (destination != null && !destinationTextDrawn) {
            // Covers destinations more than 10 degrees from every 30-degree mark, for example 45.
            canvas.drawCenteredText(
                destination.toString(),
                compassPoint.fraktion(destination, 1.6f),
                largeTextPaint,
            )
        }
        (0 until 360 step 90).forEach { i ->
            val start = compassPoint.fraktion((180 - i + currentOrientation) % 360, 0.55f)
            // The angle passed in cancels out the mapping, so these four spokes stay on the screen
            // axes. With i 90 and heading 30, the argument is 120 and the mapped angle is 90
            // again.
            canvas.drawLine(
                start.first,
                start.second,
                compassPoint.centerX,
                compassPoint.centerY,
                minorTickPaint
            )
        }

        // pointer  arrow
        canvas.drawShape(pointerPaint) {
            // The tip is near dial north and the base points at 175 and 185 sit on the south side,
            // so the needle spans the dial and turns with it.
            val tip = compassPoint.fraktion(0, 0.95f)
            val left = compassPoint.fraktion(175, 1f)
            val right = compassPoint.fraktion(185, 1f)
            moveTo(tip.first, tip.second)
            lineTo(left.first, left.second)
            lineTo(right.first, right.second)
            lineTo(tip.first, tip.second)
        }

        // Heading is passed as the angle, so the mapping yields 180 and this mark is always
        // straight above the centre.
        val currentStart = compassPoint.fraktion(currentOrientation, 1f)
        val currentEnd = compassPoint.fraktion(currentOrientation, 1.6f)
        canvas.drawLine(
            currentStart.first,
            currentStart.second,
            currentEnd.first,
            currentEnd.second,
            currentLinePaint
        )
        if (destination != null) {
            // Destination mark is shorter (1.4) than the heading mark (1.6) and uses the
            // major-tick paint.
            val destinationStart = compassPoint.fraktion(destination, 1f)
            val destinationEnd = compassPoint.fraktion(destination, 1.4f)
            canvas.drawLine(
                destinationStart.first,
                destinationStart.second,
                destinationEnd.first,
                destinationEnd.second,
                majorTickPaint
            )
        }
    }
}
