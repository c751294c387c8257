package com.quanoria.android.apps.terrain.radar.lib.android.ui.chart

import app.location.DistanceUnit
import app.ui.util.isNightMode
import app.ads.dpToPx
import util.textBounds
import chart.ChartDelegate
import elevation.ElevationChartData

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

import androidx.core.graphics.toColorInt

import com.google.android.material.color.MaterialColors

import kotlin.math.ceil
import kotlin.math.floor

// custom view to display elevation data as a line chart
class ElevationChart(
    context: Context,
    attrs: AttributeSet?,
) : View(context, attrs) {
    var delegate: ChartDelegate? = null

    // used to draw the axes and the selection line
    private val axisPaint =
        Paint().apply {
            color = if (context.isNightMode) "#848484".toColorInt() else Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = context.dpToPx(1f)
        }

    private val gridPaint =
        Paint().apply {
            color = if (context.isNightMode) "#848484".toColorInt() else Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = context.dpToPx(0.5f)
            pathEffect = DashPathEffect(floatArrayOf(context.dpToPx(4f), context.dpToPx(2f)), 0f)
        }

    private val labelPaint =
        TextPaint().apply {
            color = if (context.isNightMode) "#848484".toColorInt() else Color.BLACK
            textSize =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    12f,
                    context.resources.displayMetrics
                )
        }

    // used to fill in area under elevation curve
    private val fillPaint =
        Paint().apply {
            // The fill colour comes from a theme attribute, while the other paints switch between
            // two fixed colours by night mode.
            color = MaterialColors.getColor(this@ElevationChart, com.quanoria.android.apps.terrain.radar.lib.android.R.attr.elevationChartBackgroundColor)
            style = Paint.Style.FILL
        }

    private val outlinePaint =
        Paint().apply {
            color = if (context.isNightMode) "#848484".toColorInt() else Color.BLACK
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeWidth = context.dpToPx(1f)
        }

    private val linePath = Path() // default instance reused on draw

    // indices of the horizontal grid rows
    private val sampleIndices = List(5) { index -> index }

    var chartData: ElevationChartData = ElevationChartData(emptyList(), 250.0, DistanceUnit.Meter, DistanceUnit.Meter)

    // number of distance columns along the horizontal axis
    private val gridLineCount = 5

    // last touch position
    private var touchX = 0f

    init {
        // totally transparent background
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming, so
     * dragging moves the selection.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // record touch X position and refresh view
        touchX = event.x
        invalidate()
        return true
    }

    // draw the elevation chart
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Empty data is drawn as a single 0.0, so min/max always exists, requireNotNull never
        // fails and values[elevationNum] has an element.
        val values = chartData.values.takeIf { it.isNotEmpty() } ?: listOf(0.0)
        val niceMax: Double = chartData.maxValue
        // smallest and largest elevation
        val iterator = values.iterator()
        val altitudeValues: Pair<Double, Double>? =
            if (!iterator.hasNext()) {
                null
            } else {
                var min = iterator.next()
                var max = min
                while (iterator.hasNext()) {
                    val value = iterator.next()
                    if (value.compareTo(min) < 0) {
                        min = value
                    }
                    if (value.compareTo(max) > 0) {
                        max = value
                    }
                }
                min to max
            }
        requireNotNull(altitudeValues)
        // limits rounded outwards to multiples of 50
        val maxCeil = ceil(altitudeValues.second).toInt()
        // Integer division truncates toward zero, so 49 is added only when non-negative to round
        // up: 123 gives 150, -30 gives 0.
        val niceMaxLimit: Double = ((if (maxCeil >= 0) maxCeil + 49 else maxCeil) / 50 * 50).toDouble()
        val minFloor = floor(altitudeValues.first).toInt()
        // Mirror of the max: 123 gives 100, -30 gives -50.
        val niceMinLimit: Double = ((if (minFloor < 0) minFloor - 49 else minFloor) / 50 * 50).toDouble()
        // elevation of each horizontal grid row, from top to bottom
        val samples = sampleIndices.map { index ->
            val row = sampleIndices.size - index - 1
            ((niceMaxLimit - niceMinLimit) / (sampleIndices.size - 1) * row + niceMinLimit).toInt()
        }
        val tickLabels = samples.map { chartData.unit.format(it.toDouble(), true) }

        // distance at the end of each column
        val rowCount: Int = gridLineCount
        val limits = mutableListOf<Double>()
        for (i in 1 .. rowCount) {
            // Integer division can leave the last column short of niceMax: 250 gives 50..250, 12
            // gives 2..10, anything below 5 gives all zeros.
            limits += (niceMax.toInt() / rowCount * i).toDouble()
        }
        val labelWidth = tickLabels.maxOf { labelPaint.textBounds(it).width() }
        val labelTextWidth: Float = labelWidth.toFloat()
        val padding = context.dpToPx(4f)
        val labelHeight =
            labelPaint.fontMetrics.run {
                descent - ascent
            }
        val doublePadding = 2 * padding
        // space left above and below the chart for the labels
        val bottomSpace = doublePadding + labelHeight
        val left: Float = labelTextWidth + doublePadding

        // width available to draw the chart
        val chartWidth: Float = width - left - 5
        // height available to draw the chart
        val chartHeight: Float = height - bottomSpace - bottomSpace
        // width covered by the distance columns
        val labelBottomSpace = (limits.size - 1) * chartWidth / limits.size
        val chartBottom = height - bottomSpace

        // draw horizontal grid lines with elevation labels
        for ((index, label) in tickLabels.withIndex()) {
            val textHeight = labelPaint.textBounds(label).height().toFloat()
            // Index 0 is the top row, matching the top-first order of samples.
            val y = index.toFloat() / (sampleIndices.size - 1) * chartHeight + bottomSpace
            canvas.drawLine(left, y, width.toFloat(), y, gridPaint)
            canvas.drawText(label, left - labelTextWidth - padding, textHeight / 2f + y, labelPaint)
        }

        // draw distance labels and vertical grid lines centred in each column
        for ((index, limit) in limits.withIndex()) {
            val previous = limits.getOrNull(index - 1)
            // Each label shows the column midpoint, e.g. 25 for 0..50 and 75 for 50..100.
            val label = chartData.distanceUnit.format((limit + (previous ?: 0.0)) / 2.0, true)
            val columnLabelWidth = labelPaint.textBounds(label).width().toFloat()
            val start = index.toFloat() / (limits.size - 1) * labelBottomSpace + left
            val end = (index + 1).toFloat() / (limits.size - 1) * labelBottomSpace + left
            val x = (start + end) / 2f
            canvas.drawText(label, x - columnLabelWidth / 2f, height - bottomSpace + labelHeight, labelPaint)
            canvas.drawLine(x, chartBottom, x, bottomSpace, gridPaint)
        }

        // draw elevation curve segment by segment
        linePath.moveTo(left, bottomSpace)
        var lastY = 0f
        for ((index, value) in values.withIndex()) {
            // compute relative value in 0f-1f interval
            val relativeValue: Float =
                if (niceMaxLimit == niceMinLimit) 0f else ((value - niceMinLimit) / (niceMaxLimit - niceMinLimit)).toFloat()
            // the corresponding x position on chart
            val x: Float = index.toFloat() / values.size * chartWidth + left
            lastY = chartHeight - relativeValue * chartHeight + bottomSpace
            linePath.lineTo(x, lastY)
        }
        linePath.lineTo(width.toFloat(), lastY)
        linePath.lineTo(width.toFloat(), chartBottom)
        linePath.lineTo(left, chartBottom)
        linePath.close()
        canvas.drawPath(linePath, fillPaint)
        canvas.drawPath(linePath, outlinePaint)
        // linePath is shared across draws; without reset every frame would append to the previous
        // outline.
        linePath.reset()

        canvas.drawLine(left, chartBottom, width.toFloat(), chartBottom, axisPaint)
        canvas.drawLine(left, bottomSpace, left, chartBottom, axisPaint)
        // draw a vertical line to show selected position
        val selectedX = touchX.coerceIn(left, width - 1f)
        canvas.drawLine(selectedX, bottomSpace, selectedX, chartBottom, axisPaint)

        // draw text indicating selected elevation value
        // calculate relative position of the touch
        val relativeX = ((selectedX - left) / (width - 1f - left)).toDouble()
        // selectedX never exceeds width-1, so relativeX stays in 0..1 and the index in 0..size-1,
        // truncated: 11 values at 0.55 give index 5.
        val elevationNum: Int = ((values.size.toDouble() - 1) * relativeX).toInt()
        val elevationValue: Double = values[elevationNum]
        val text = chartData.unit.format(elevationValue, true)
        val textWidth = labelPaint.textBounds(text).width().toFloat()
        // let text start at right of line, but if it would be partially off screen,
        // start at left of line to make it fully visible
        val textStart: Float =
            if (textWidth + selectedX + padding > width - 1f) {
                selectedX - padding - textWidth
            } else {
                selectedX + padding
            }
        canvas.drawText(text, textStart, bottomSpace - padding, labelPaint)
        delegate?.let { chartDelegate ->
            // force marker position to be between 0 and last element
            val markerPos = elevationNum.coerceIn(values.indices)
            chartDelegate.onPositionSelected(markerPos)
        }
    }

}
