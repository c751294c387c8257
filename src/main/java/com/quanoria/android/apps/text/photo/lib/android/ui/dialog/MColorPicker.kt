/*
 * Draws and edits an HSV colour in a square view: a hue/saturation disc in the centre, the right
 * half of a ring for value, and the left half of the ring filled with the current colour.
 * onSizeChanged sizes the radii from the width, paints the disc into a bitmap and builds both
 * half-ring paths, so it must run before onDraw shows anything. onTouchEvent writes hue and
 * saturation from touches inside the disc and value from touches on the right ring, then
 * invalidates so onDraw redraws from hsvColor. The colour survives state saving through a Bundle
 * holding hsvColor and the superclass state.
 */
package com.quanoria.android.apps.text.photo.lib.android.ui.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.createBitmap
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

class MColorPicker @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : View(context, attrs) {
    private val bitmapPaint = Paint()
    private val saturationValuePaint = Paint()
    private val huePaint = Paint()
    private val cursorStrokePaint = Paint()
    private val cursorRect = RectF()
    private val indicatorPaint = Paint()
    private val trianglePaint = Paint()

    private val outerRect = RectF()
    private val innerRect = RectF()
    private val hueRingPath = Path()
    private val saturationValueRingPath = Path()
    private val trianglePath = Path()

    /**
     * Turns the value ring's sweep gradient so it starts at the top; rebuilt on every size change
     * around the new centre.
     */
    private var rotationMatrix = Matrix()
    private var innerRadius = 0
    private var outerRadius = 0
    /**
     * Radius of the hue/saturation disc, which is also half the side of hueBitmap.
     */
    private var squareRadius = 0
    private var hueBitmap: Bitmap? = null
    /**
     * Length of the value handle outside the ring; onDraw skips the handle while it is 0.
     */
    private var handleSize = 0

    /**
     * HSV (0, 0, 1): no saturation at full value, the same start as hsvColor.
     */
    val initialColor = Color.HSVToColor(floatArrayOf(0f, 0f, 1f))
    /**
     * Hue in degrees, saturation and value in 0..1; the color setter writes into this array while
     * state restore replaces it.
     */
    var hsvColor = floatArrayOf(0f, 0f, 1f)

    init {
        cursorStrokePaint.style = Paint.Style.STROKE
        cursorStrokePaint.strokeWidth = 2f
        cursorStrokePaint.setARGB(128, 0, 0, 0)
        indicatorPaint.style = Paint.Style.STROKE
        indicatorPaint.strokeWidth = 2f
        bitmapPaint.isAntiAlias = true
        bitmapPaint.isDither = true
        saturationValuePaint.isAntiAlias = true
        saturationValuePaint.isDither = true
        huePaint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        val px = width / 2
        val py = height / 2

        hueBitmap?.let {
            // The disc bitmap is drawn centred, with its top-left corner one square radius up and
            // left of the centre.
            canvas.drawBitmap(it, (px - squareRadius).toFloat(), (py - squareRadius).toFloat(), null)
        }

        // The left half ring is filled with the current colour.
        huePaint.setColor(Color.HSVToColor(hsvColor))
        canvas.drawPath(hueRingPath, huePaint)

        // The sweep runs from the first colour through the current hue at full value to the last
        // one; after the 270° turn the first stop sits at the top and the hue at the bottom, so
        // the right half ring shades from top to bottom the same way the value slider runs.
        val shader: Shader = SweepGradient(
            px.toFloat(),
            py.toFloat(),
            intArrayOf(-0x1000000, Color.HSVToColor(floatArrayOf(hsvColor[0], hsvColor[1], 1f)), -0x1),
            null
        ).also {
            it.setLocalMatrix(this.rotationMatrix)
        }

        saturationValuePaint.shader = shader
        canvas.drawPath(this.saturationValueRingPath, saturationValuePaint)

        val huePoint = Math.toRadians(hsvColor[0].toDouble()).toFloat()
        // The cursor sits saturation × squareRadius from the centre, opposite the angle of the
        // hue, which matches the +180 in onTouchEvent: hue 180 places it to the right.
        val px1 = px + (-cos(huePoint.toDouble()) * hsvColor[1] * squareRadius).toInt()
        val py1 = py + (-sin(huePoint.toDouble()) * hsvColor[1] * squareRadius).toInt()

        // With squareRadius 290 the cursor is 21.75 pixels wide.
        val sqSize = 0.075f * squareRadius

        val pxs = (px1 - sqSize / 2).toInt()
        val pys = (py1 - sqSize / 2).toInt()
        cursorRect[pxs.toFloat(), pys.toFloat(), pxs + sqSize] = pys + sqSize
        canvas.drawOval(cursorRect, cursorStrokePaint)

        // The indicator's grey is the inverse of the value, so it contrasts with the ring under
        // it.
        indicatorPaint.setColor(Color.HSVToColor(floatArrayOf(0f, 0f, 1 - hsvColor[2])))
        // Maps value 0..1 onto -90°..+90°: 0 points up, 0.5 right, 1 down, with y growing
        // downwards.
        val selectedPos = ((hsvColor[2] - 0.5f) * Math.PI).toDouble()
        val sin = sin(selectedPos).toFloat()
        val cos = cos(selectedPos).toFloat()
        canvas.drawLine(
            (px + cos * innerRadius), (py + sin * innerRadius),
            (px + cos * outerRadius), (py + sin * outerRadius), indicatorPaint
        )


        if (handleSize > 0) {
            val centerX = width / 2
            val centerY = height / 2
            val selectedRadian = (hsvColor[2] - 0.5f) * Math.PI
            // Half of the handle triangle's opening angle, in radians
            val offset = 0.032724923474893676

            // The triangle's tip is on the outer edge of the ring; its base corners are handleSize
            // further out, one on each side of the value angle.
            val outX = cos(selectedRadian) * outerRadius
            val outY = sin(selectedRadian) * outerRadius

            val outXCw = cos(selectedRadian + offset) * (outerRadius + handleSize)
            val outYCw = sin(selectedRadian + offset) * (outerRadius + handleSize)

            val outXCcw = cos(selectedRadian - offset) * (outerRadius + handleSize)
            val outYCcw = sin(selectedRadian - offset) * (outerRadius + handleSize)

            trianglePath.reset()
            trianglePath.moveTo(outX.toFloat() + centerX, outY.toFloat() + centerY)
            trianglePath.lineTo(outXCw.toFloat() + centerX, outYCw.toFloat() + centerY)
            trianglePath.lineTo(outXCcw.toFloat() + centerX, outYCcw.toFloat() + centerY)
            trianglePath.lineTo(outX.toFloat() + centerX, outY.toFloat() + centerY)

            trianglePaint.color = Color.HSVToColor(hsvColor)
            trianglePaint.style = Paint.Style.FILL
            canvas.drawPath(trianglePath, trianglePaint)
            trianglePaint.style = Paint.Style.STROKE
            trianglePaint.setStrokeJoin(Paint.Join.ROUND)
            trianglePaint.color = Color.BLACK
            canvas.drawPath(trianglePath, trianglePaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        val cx = w / 2
        val cy = h / 2
        // For a width of 1000 these give hue gap 50, margin 20, handle 40 and ring 100, so the
        // outer radius is 440, the inner 340 and the disc radius 290 in a 580-pixel bitmap.
        val hueWidth = w * 5 / 100
        val margin = w * 2 / 100
        handleSize = w * 4 / 100
        val ringWidth = w * 10 / 100

        outerRadius = (cx - margin - handleSize)
        innerRadius = (outerRadius - ringWidth)
        squareRadius = (innerRadius - hueWidth)

        outerRect.set(
            (cx - outerRadius).toFloat(), (cy - outerRadius).toFloat(),
            (cx + outerRadius).toFloat(), (cy + outerRadius).toFloat()
        )
        innerRect.set(
            (cx - innerRadius).toFloat(), (cy - innerRadius).toFloat(),
            (cx + innerRadius).toFloat(), (cy + innerRadius).toFloat()
        )
        val intBitSize = squareRadius * 2
        val bitmap = createBitmap(intBitSize, intBitSize)
        val colors = IntArray(13)
        val h = floatArrayOf(0f, 1f, 1f)
        for (i in colors.indices) {
            // Stops every 30° starting from hue 180, so the first stop, at the gradient's
            // right-hand start, shows hue 180 as the touch mapping expects.
            h[0] = ((i * 30 + 180) % 360).toFloat()
            colors[i] = Color.HSVToColor(h)
        }
        // The last stop matches the first so the sweep closes without a seam.
        colors[colors.size - 1] = colors[0]

        val cxBit = intBitSize / 2
        val cyBit = intBitSize / 2
        val gradient1 = SweepGradient(cxBit.toFloat(), cyBit.toFloat(), colors, null)
        // Fades from the middle outward to a transparent edge, lightening the disc towards its
        // centre where saturation is 0.
        val gradient2 = RadialGradient(
            cxBit.toFloat(),
            cyBit.toFloat(),
            squareRadius.toFloat(),
            -0x1,
            0x00FFFFFF,
            Shader.TileMode.CLAMP
        )

        // SRC_OVER lays the radial fade over the hue sweep.
        val mShader = ComposeShader(gradient1, gradient2, PorterDuff.Mode.SRC_OVER)
        bitmapPaint.setShader(mShader)
        Canvas(bitmap).drawCircle(
            cxBit.toFloat(),
            cyBit.toFloat(),
            squareRadius.toFloat(),
            bitmapPaint
        )

        hueBitmap = bitmap
        rotationMatrix = Matrix()
        rotationMatrix.preRotate(270f, cx.toFloat(), cy.toFloat())
        hueRingPath.reset()
        saturationValueRingPath.reset()
        // Outer arc from the top counter-clockwise to the bottom, then the inner arc back: the
        // left half ring.
        hueRingPath.arcTo(outerRect, 270f, -180f)
        hueRingPath.arcTo(innerRect, 90f, 180f)
        // The mirrored pair closes the right half ring used for value.
        saturationValueRingPath.arcTo(outerRect, 270f, 180f)
        saturationValueRingPath.arcTo(innerRect, 90f, -180f)
    }

    var color: Int
        get() = Color.HSVToColor(hsvColor)
        set(i) {
            // Converts into the existing array, so the view's hsvColor array keeps its identity.
            Color.colorToHSV(i, this.hsvColor)
            invalidate()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The view is always square, with the side of the smaller available dimension.
        val side = min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
        setMeasuredDimension(side, side)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        var state: Parcelable? = state
        if (state is Bundle) {
            val bundle = state
            // A bundle without "color" restores HSV (0, 0, 1); the inner "super" state goes to the
            // superclass.
            this.hsvColor = bundle.getFloatArray("color") ?: floatArrayOf(0f, 0f, 1f)
            state = bundle.get("super") as? Parcelable
        }
        super.onRestoreInstanceState(state)
    }

    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putFloatArray("color", this.hsvColor)
        bundle.putParcelable("super", super.onSaveInstanceState())
        return bundle
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        // Only presses and drags change the colour; every other action goes to the default
        // handling.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(event)
        }

        val xr = event.x.toInt()
        val yr = event.y.toInt()

        val x = xr - width / 2
        val y = yr - height / 2
        val distanceFromCenter = sqrt((x * x + y * y).toDouble())

        if (distanceFromCenter <= squareRadius) {
            // atan2 gives -180..180°; adding 180 brings it into 0..360, so a touch right of centre
            // gives hue 180.
            hsvColor[0] = (Math.toDegrees(atan2(y.toDouble(), x.toDouble())) + 180f).toFloat()
            // Saturation is the share of the disc radius, clamped to 0..1: a touch 145 pixels out
            // on a radius of 290 gives 0.5.
            hsvColor[1] = max(0f, min(1f, (distanceFromCenter / squareRadius).toFloat()))
        } else if (xr < width / 2 || distanceFromCenter < innerRadius) {
            // Touches on the left half outside the disc, or in the gap between disc and ring, are
            // consumed without changing anything.
            return true
        } else {
            // On the right half atan2 lies in -π/2..π/2, so dividing by π and adding 0.5 gives 0
            // at the top and 1 at the bottom, clamped to 0..1.
            val angle = atan2(y.toDouble(), x.toDouble()) / Math.PI + 0.5f
            hsvColor[2] = max(0.0, min(1.0, angle)).toFloat()
        }
        invalidate()
        return true
    }
}
