/*
 * Places and draws a text label on a canvas that may be portrait or landscape, keeping separate
 * metrics and geometry for each orientation. updateCanvasSize must run first. It picks the
 * orientation from the canvas shape, stores the size, configures the paint and calls
 * adjustPosition. adjustPosition nudges the rotated text rect inside the canvas and saves its
 * center as a relative position. draw then paints from that state, and getSwizzledPosition reads
 * the position of either orientation without changing which one is active. The label travels
 * through Parcel, with metrics and parameters writing themselves in place.
 */
package drawabletext

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import app.filter.ParcelCreator
import geometry.interpolateEnd
import geometry.interpolateStart

/**
 * Equality and hashing use identifier alone. color and textStyle reach the paint only on the next
 * updateCanvasSize call.
 */
class DrawableText(
        val identifier: Long,
        val text: String,
        var color: Int,
        var textStyle: Int,
        val horizontalMetrics: DrawableTextMetrics,
        val verticalMetrics: DrawableTextMetrics,
        val verticalParameters: DrawableTextParameters,
        val horizontalParameters: DrawableTextParameters,
        var enabled: Boolean,
        val key: String,
        val mode: DrawableTextMode) : Parcelable {

    /**
     * Chooses between the horizontal and vertical sets. updateCanvasSize sets it and
     * getSwizzledPosition swaps it briefly. It is not written to the parcel.
     */
    private var landscape = false
    /**
     * Configured only in updateCanvasSize; draw uses it as it was left there.
     */
    private val paint = Paint()

    /**
     * Returns one percent of the canvas diagonal, used as the margin around the text rect.
     * Example: a 300 by 400 canvas gives sqrt(90000 + 160000) = 500, so 5.
     */
    fun getDiagonalLength(): Float {
        val canvasSize = activeParameters.canvasSize

        val diagonal = Math.sqrt((Math.pow(canvasSize.Y.toDouble(), 2.0).toFloat() + Math.pow(canvasSize.X.toDouble(), 2.0).toFloat()).toDouble()).toFloat()
        return diagonal / 100.0f
    }

    /**
     * Does nothing when disabled. save and restore bracket the transform so the canvas is left as
     * it was.
     */
    fun draw(canvas: Canvas, strokePaint: Paint?) {
        if (enabled) {
            canvas.save()
            canvas.translate(
                    activeParameters.canvasSize.X * activeMetrics.position.X,
                    activeParameters.canvasSize.Y * activeMetrics.position.Y)
            // rotation is kept in half turns, so 0.5 becomes 90 degrees.
            canvas.rotate(activeMetrics.rotation * 180.0f)

            // ascent is negative, so this moves the baseline down by half the glyph height and
            // centers the text vertically on the anchor. CENTER alignment handles the horizontal
            // axis.
            val paintTextHeight = -(this.paint.descent() + this.paint.ascent()) / 2.0f
            canvas.drawText(text, 0.0f, paintTextHeight, this.paint)

            if (strokePaint != null) {
                // The outline is the text rect grown by the diagonal margin on each side, centered
                // on the anchor. Example: a 200 by 50 rect with a margin of 5 spans -105 to 105
                // across and -30 to 30 down.
                val leftMargin = -getDiagonalLength() - activeParameters.textRectSize.X / 2.0f
                val topMargin = -getDiagonalLength() - activeParameters.textRectSize.Y / 2.0f

                canvas.drawRect(leftMargin,
                        topMargin,
                        getDiagonalLength() + activeParameters.textRectSize.X / 2.0f,
                        getDiagonalLength() + activeParameters.textRectSize.Y / 2.0f,
                        strokePaint)
            }

            canvas.restore()
        }
    }

    /**
     * Reads the position for the given orientation by switching landscape for the length of the
     * call and restoring it before returning, so the active orientation is unchanged.
     */
    fun getSwizzledPosition(isLandscape: Boolean): Point2 {
        val oldLandscape = landscape
        landscape = isLandscape

        // Unswizzled sets return the stored metrics position object itself.
        val swizzledPosition = if (activeParameters.swizzled.not()) {
            activeMetrics.position
        } else {
            val rotatedRect = activeParameters.rotatedRect
            val canvasSize = rotatedRect.canvasSize
            // require throws IllegalArgumentException when the rect has no valid canvas size yet.
            require(canvasSize.isValid()) { "call updateState before calling getSwizzledPosition" }

            val corners = rotatedRect.corners

            // The center, taken as a canvas fraction, chooses the edge. The left third uses
            // interpolateStart of the corner X values, the right third uses interpolateEnd, and
            // the middle scales the center to pixels.
            val swizzledX = when {
                corners.center.X < 0.33f -> interpolateStart(corners.topLeft.X, corners.topRight.X, corners.bottomRight.X, corners.bottomLeft.X)
                corners.center.X > 0.66f -> interpolateEnd(corners.topLeft.X, corners.topRight.X, corners.bottomRight.X, corners.bottomLeft.X)
                else -> canvasSize.X * corners.center.X
            }

            val swizzledY = when {
                corners.center.Y < 0.33f -> interpolateStart(corners.topLeft.Y, corners.topRight.Y, corners.bottomRight.Y, corners.bottomLeft.Y)
                corners.center.Y > 0.66f -> interpolateEnd(corners.topLeft.Y, corners.topRight.Y, corners.bottomRight.Y, corners.bottomLeft.Y)
                else -> canvasSize.Y * corners.center.Y
            }

            // Pixel values go back to fractions clamped to 0..1. Example: width 1000 and x 250
            // give 1 - 750/1000 = 0.25, while x 1200 gives 1.2, clamped to 1.
            Point2(
                    Math.min(Math.max(1.0f - (canvasSize.X - swizzledX) / canvasSize.X, 0.0f), 1.0f),
                    Math.min(Math.max(1.0f - (canvasSize.Y - swizzledY) / canvasSize.Y, 0.0f), 1.0f))
        }

        landscape = oldLandscape

        return swizzledPosition
    }

    /**
     * These two getters switch on landscape, and every read of position, rotation and sizes goes
     * through them.
     */
    val activeMetrics: DrawableTextMetrics
        get() {
            return if (landscape) {
                horizontalMetrics
            } else {
                verticalMetrics
            }
        }

    val activeParameters: DrawableTextParameters
        get() {
            return if (landscape) {
                horizontalParameters
            } else {
                verticalParameters
            }
        }

    /**
     * Returns at once on an invalid size, leaving orientation and paint unchanged.
     */
    fun updateCanvasSize(uiCanvasSize: ViewSize) {
        if ( uiCanvasSize.isValid().not()) {
            return
        }

        // A square canvas counts as portrait.
        landscape = uiCanvasSize.X > uiCanvasSize.Y
        activeParameters.canvasSize.set(uiCanvasSize)

        paint.let {
            it.color = color

            // textSize is a multiplier on a ninth of the width. Example: width 900 and textSize
            // 0.5 give 50 px.
            it.textSize = uiCanvasSize.X / 9 * activeMetrics.textSize
            it.textAlign = Paint.Align.CENTER
            it.style = Paint.Style.FILL
            it.typeface = Typeface.create(Typeface.SANS_SERIF, textStyle)

            val textBounds = Rect()
            it.getTextBounds(text, 0, text.length, textBounds)
            // Width comes from the text's bounds and height from the font's full ascent-to-descent
            // span, so the height is the same for any text in that font and size.
            activeParameters.textRectSize.set(
                    ViewSize(
                            textBounds.width().toFloat(), (it.fontMetrics.descent - it.fontMetrics.ascent )
                        )
                    )
        }

        // Turns the stored fraction into pixels so adjustPosition can refit the text to the new
        // size.
        adjustPosition(activeParameters.canvasSize.X * activeMetrics.position.X, activeParameters.canvasSize.Y * activeMetrics.position.Y)
    }

    /**
     * Places the rotated text around the given point, moving it step by step until it stays
     * inside the canvas, and stores the resulting relative position.
     */
    fun adjustPosition(xParam: Float, yParam: Float) {
        if (activeParameters.canvasSize.isValid().not()) {
            return
        }

        val size = activeParameters.canvasSize
        val textSize = activeParameters.textRectSize
        val rotatedRect = activeParameters.rotatedRect
        val adjustedRotation = activeMetrics.rotation * 180.0f
        val diagonal = getDiagonalLength()
        // The swizzle pass runs only when the metrics ask for it and this parameter set has not
        // yet been through it. Both flags are set true at the end, so later calls skip it.
        val swizzle = activeMetrics.shouldSwizzle && activeParameters.swizzled.not()

        var adjustedX = xParam
        var adjustedY = yParam
        rotatedRect.textRectSize.set(textSize)
        rotatedRect.canvasSize.set(size)
        // Seeds the rect at the requested point, with the rotation in radians, before the corners
        // are read.
        rotatedRect.update(xParam, yParam, Math.toRadians(adjustedRotation.toDouble()).toFloat())
        rotatedRect.moveTo(xParam, yParam)

        val corners = rotatedRect.corners

        // Near an edge, where the center is below 0.33 or above 0.66 of the canvas, the anchor
        // moves one pixel at a time while the interpolated edge is on the wrong side of the
        // requested point. In the middle third the coordinate is kept.
        if (swizzle) {
            when {
                corners.center.X.toDouble() < 0.33 -> {
                    while (interpolateStart(corners.topLeft.X, corners.topRight.X, corners.bottomRight.X, corners.bottomLeft.X) < xParam) {
                        rotatedRect.update(adjustedX, adjustedY, Math.toRadians(adjustedRotation.toDouble()).toFloat())
                        adjustedX += 1.0f
                    }
                }
                corners.center.X.toDouble() > 0.66 -> {
                    while (interpolateEnd(corners.topLeft.X, corners.topRight.X, corners.bottomRight.X, corners.bottomLeft.X) > xParam) {
                        rotatedRect.update(adjustedX, adjustedY, Math.toRadians(adjustedRotation.toDouble()).toFloat())
                        adjustedX -= 1.0f
                    }
                }
                else -> {
                    adjustedX = xParam
                }
            }

            when {
                corners.center.Y.toDouble() < 0.33 -> {
                    while (interpolateStart(corners.topLeft.Y, corners.topRight.Y, corners.bottomRight.Y, corners.bottomLeft.Y) < yParam) {
                        rotatedRect.update(adjustedX, adjustedY, Math.toRadians(adjustedRotation.toDouble()).toFloat())
                        adjustedY += 1.0f
                    }
                }
                corners.center.Y.toDouble() > 0.66 -> {
                    while (interpolateEnd(corners.topLeft.Y, corners.topRight.Y, corners.bottomRight.Y, corners.bottomLeft.Y) > yParam) {
                        rotatedRect.update(adjustedX, adjustedY, Math.toRadians(adjustedRotation.toDouble()).toFloat())
                        adjustedY -= 1.0f
                    }
                }
                else -> {
                    adjustedY = yParam
                }
            }
        }

        // Clamps the sides in a fixed order (top, bottom, left, right), one pixel per pass, so
        // that each interpolated edge ends at least the diagonal margin inside the canvas.
        while ((interpolateStart(corners.topLeft.Y, corners.topRight.Y, corners.bottomRight.Y, corners.bottomLeft.Y) - diagonal) < 0.0f) {
            rotatedRect.update(adjustedX, adjustedY, Math.toRadians(adjustedRotation.toDouble()).toFloat())
            adjustedY += 1.0f
        }

        while ((interpolateEnd(corners.topLeft.Y, corners.topRight.Y, corners.bottomRight.Y, corners.bottomLeft.Y) + diagonal) > size.Y) {
            rotatedRect.update(adjustedX, adjustedY, Math.toRadians(adjustedRotation.toDouble()).toFloat())
            adjustedY -= 1.0f
        }

        while ((interpolateStart(corners.topLeft.X, corners.topRight.X, corners.bottomRight.X, corners.bottomLeft.X) - diagonal) < 0.0f) {
            rotatedRect.update(adjustedX, adjustedY, Math.toRadians(adjustedRotation.toDouble()).toFloat())
            adjustedX += 1.0f
        }

        while ((interpolateEnd(corners.topLeft.X, corners.topRight.X, corners.bottomRight.X, corners.bottomLeft.X) + diagonal) > size.X) {
            rotatedRect.update(adjustedX, adjustedY, Math.toRadians(adjustedRotation.toDouble()).toFloat())
            adjustedX -= 1.0f
        }

        // The final pixel anchor is applied to the rect. Its center is then stored as the relative
        // position that draw and getSwizzledPosition use.
        rotatedRect.moveTo(adjustedX, adjustedY)

        activeMetrics.shouldSwizzle = true
        activeParameters.swizzled = true
        activeMetrics.position.X = activeParameters.rotatedRect.corners.center.X
        activeMetrics.position.Y = activeParameters.rotatedRect.corners.center.Y
    }

    override fun describeContents(): Int = 0

    /**
     * The reading side must follow this exact order: metrics go horizontal then vertical, but
     * parameters go vertical then horizontal. enabled is written as 1 or 0 and mode by its name.
     * landscape and paint are not written, and updateCanvasSize rebuilds them.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeLong(identifier)
            writeString(text)
            writeInt(color)
            writeInt(textStyle)
            horizontalMetrics.writeToParcel(out, flags)
            verticalMetrics.writeToParcel(out, flags)
            verticalParameters.writeToParcel(out, flags)
            horizontalParameters.writeToParcel(out, flags)
            writeInt((if (enabled) {1} else {0}))
            writeString(key)
            writeString(mode.name)
        }
    }

    companion object {
        // Shared creator; the number selects the type it builds.
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<DrawableText> = ParcelCreator<DrawableText>(18)
    }

    /**
     * Two labels with the same identifier are equal whatever their text, color or position, and
     * hashCode follows the same rule.
     */
    override fun equals(other: Any?): Boolean =
            identifier == (other as? DrawableText)?.identifier

    override fun hashCode(): Int =
            identifier.hashCode()

    override fun toString(): String {
        return "UIDrawableText(" +
                "id=$identifier, " +
                "text=$text, " +
                "color=$color, " +
                "textStyle=$textStyle, " +
                "horizontalMetrics=$horizontalMetrics, " +
                "verticalMetrics=$verticalMetrics, " +
                "verticalParameters=$verticalParameters, " +
                "horizontalParameters=$horizontalParameters, " +
                "enabled=$enabled, " +
                "key=$key, " +
                "mode=$mode)"
    }
}
