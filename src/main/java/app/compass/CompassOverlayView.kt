/*
 * Draws a round compass dial whose ticks, needle and direction letter all turn by bearing, and
 * follows device orientation while the view is attached and started. draw lays everything out from
 * the current width and height, and computeTickLine and pointAt turn a dial angle into screen
 * points. On attach the view registers itself as a lifecycle observer. onStart then asks
 * listenerRegistry for orientation updates, and onStop or onDetachedFromWindow removes them if
 * they are attached. OverlayListener reaches the registry only through a weak reference, so the
 * listener field keeps it alive.
 */
package app.compass

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.format.MeasureBuffer
import app.graphics.draw
import app.ui.layout.OrientationTabMediator
import app.ui.util.MiscHelpers
import com.google.android.gms.location.DeviceOrientationListener
import com.google.android.gms.location.FusedOrientationProviderClient
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.time.Duration.Companion.seconds

class CompassOverlayView(context: Context) : View(context, null, 0), DefaultLifecycleObserver {

    /**
     * Resolved on first use, in onAttachedToWindow. It throws if the view tree has no lifecycle
     * owner, so the view must sit under one before it is attached.
     */
    private val lifecycleOwner by lazy {
        requireNotNull(findViewTreeLifecycleOwner())
    }
    private val scope by lazy { lifecycleOwner.lifecycleScope }

    private val listenerRegistry = OrientationTabMediator(2)
    /**
     * Degrees added to every angle in computeTickLine and pointAt, turning the whole dial. draw
     * reads it, so a new value shows on the next draw.
     */
    var bearing = 0
    private val formatter = MeasureBuffer(4)
    private val tickPaint: Paint
    private val backgroundPaint: Paint
    private val ringPaint: Paint
    private val labelPaint: TextPaint
    private val needlePaint: Paint
    private val listener = OverlayListener(this)
    /**
     * Re-read on each access, but only init reads it, so the paints keep the night-mode color from
     * construction.
     */
    private val mainColor: Int get() = if (MiscHelpers.isNightMode(context)) Color.WHITE else Color.BLACK

    init {
        tickPaint = Paint().apply {
            color = mainColor
        }
        backgroundPaint = Paint().apply {
            color = if (MiscHelpers.isNightMode(context)) Color.BLACK else Color.WHITE
            style = Paint.Style.FILL
        }
        ringPaint = Paint().apply {
            color = mainColor
        }
        labelPaint = TextPaint().apply {
            color = mainColor
            textSize = 20f
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD
        }
        needlePaint = Paint().apply {
            color = Color.RED
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        // noop
    }

    fun computeTickLine(dial: Dial, angle: Float): FloatArray {
        // Maps a dial angle to a trig angle whose sin gives x and cos gives y. With bearing 0,
        // angle 0 gives 180 degrees, sin 0 and cos -1, a point straight above the center; angle 90
        // gives a point to the right, so angles run clockwise. Kotlin's % keeps the sign, so a
        // negative result stays negative, which sin and cos accept.
        val deg = Math.toRadians(((180f - angle + bearing) % 360).toDouble()).toFloat().toDouble()
        val x0 = dial.radius * sin(deg).toFloat() + dial.centerX
        val y0 = dial.radius * cos(deg).toFloat() + dial.centerY
        // The tick runs outward from the ring radius to 1.5 times it, so radius 100 gives a tick
        // from 100 to 150 pixels out.
        val x1 = sin(deg).toFloat() * dial.radius * 1.5f + dial.centerX
        val y1 = cos(deg).toFloat() * dial.radius * 1.5f + dial.centerY
        return floatArrayOf(x0, y0, x1, y1)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        val size = min(width, height)
        // Example: a 700 by 1000 view gives size 700, ring radius 200, minor tick width 20 and
        // major tick width 40.
        val radiusRing = size / 3.5f
        val centerX = width / 2.0f
        val centerY = height / 2.0f
        val dial = Dial(radiusRing, centerX, centerY)

        val lineBaseWidth = radiusRing / 10
        ringPaint.strokeWidth = lineBaseWidth
        tickPaint.strokeWidth = lineBaseWidth * 2

        // draw circle background
        canvas.drawCircle(centerX, centerY, size / 2f, backgroundPaint)

        // minor ticks every 22.5 degrees
        val step = 22.5f
        // Minor ticks fall at 22.5, 45, and so on up to 337.5 degrees, fifteen in all.
        var angle = step
        while (angle < 360) {
            val pts = computeTickLine(dial, angle)
            canvas.drawLines(pts, ringPaint)
            angle += step
        }

        // major ticks every 90 degrees
        for (i in 90 until 360 step 90) {
            // The loop covers 90, 180 and 270, which get the double-width tickPaint over the minor
            // ticks at the same angles.
            val pts = computeTickLine(dial, i.toFloat())
            canvas.drawLines(pts, tickPaint)
        }

        // draw arrow
        canvas.draw(needlePaint) {
            // The shaft runs through the center, from 0.8 radius on the opposite side to the 0.8
            // tip at dial angle 0. The strokes from the tip to 0.7 radius at minus and plus 8
            // degrees form the head.
            moveTo(pointAt(dial, 0f, -0.8f))
            lineTo(pointAt(dial, 0f, 0.8f))
            lineTo(pointAt(dial, -8f, 0.7f))
            lineTo(pointAt(dial, 0f, 0.8f))
            lineTo(pointAt(dial, 8f, 0.7f))
        }

        // draw letter
        val letter = with(formatter) {
            bearing.toDirection()
        }

        val labelX = dial.centerX
        val labelY = dial.centerY

        labelPaint.apply {
            val radius = dial.radius
            val bounds = Rect()
            getTextBounds(letter, 0, letter.length, bounds)
            // Text width and height grow roughly in proportion to textSize, so each ratio is the
            // size at which that extent equals the radius, and minOf keeps both within it.
            // Example: textSize 20, radius 100 and bounds 10 by 14 give 200 and about 143, so 143
            // is used. textSize stays set, so the next draw starts from it, but the ratios land at
            // about the same size.
            val desiredTextSize = minOf(
                textSize * radius / bounds.width(),
                textSize * radius / bounds.height()
            )
            textSize = desiredTextSize

            // ascent is negative, so subtracting half of descent plus ascent puts the text's
            // vertical middle on the center.
            val yPos = labelY - ((descent() + ascent()) / 2)
            canvas.drawText(letter, labelX, yPos, this)
        }
    }

    fun pointAt(dial: Dial, angle: Float, scale: Float): Pair<Float, Float> {
        // Uses the same angle mapping as computeTickLine. scale is a fraction of the radius, and a
        // negative scale points to the opposite side.
        val rad = Math.toRadians(((180f - angle + bearing) % 360).toDouble()).toFloat().toDouble()
        val x = dial.radius * sin(rad).toFloat() * scale + dial.centerX
        val y = dial.radius * cos(rad).toFloat() * scale + dial.centerY
        return Pair(x, y)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only a weak reference goes to the registry; the listener field holds the strong one.
        listenerRegistry.handle = WeakReference(listener)
        // If the owner is already started, adding the observer delivers onStart at once, which
        // requests updates.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        //noop
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        listenerRegistry.handle = WeakReference(null)
        // Removing the observer sends no onStop, so the removal below repeats here.
        lifecycleOwner.lifecycle.removeObserver(this)

        // attached stops updates being removed a second time after onStop already did it.
        if (!listenerRegistry.attached) return
        val client = listenerRegistry.owner as FusedOrientationProviderClient
        val listener = listenerRegistry.adapter as DeviceOrientationListener
        client.removeOrientationUpdates(listener)
        listenerRegistry.attached = false
    }

    override fun onPause(owner: LifecycleOwner) {
        // noop
    }

    override fun onResume(owner: LifecycleOwner) {
        // noop
    }

    override fun onStart(owner: LifecycleOwner) {
        scope.launch {
            // Passes 0.5 seconds to requestSensorUpdates, against 0.2 seconds in CompassViewModel.
            val delay = 0.5.seconds
            listenerRegistry.requestSensorUpdates(delay)
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        if (!listenerRegistry.attached) return
        val client = listenerRegistry.owner as FusedOrientationProviderClient
        val listener = listenerRegistry.adapter as DeviceOrientationListener
        client.removeOrientationUpdates(listener)
        listenerRegistry.attached = false
    }
}
