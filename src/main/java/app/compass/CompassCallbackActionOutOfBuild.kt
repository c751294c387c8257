package app.compass

import android.graphics.Canvas
import com.quanoria.android.apps.gps.compass.lib.android.ui.compass.CompassView

// CompassCallbackAction's kind 0, out of the build: nothing in the tree creates it, and CompassView
// has no computeLine, linePaint or LayoutParams.
internal fun CompassCallbackAction.drawTick(first: Any?, second: Any?, third: Any?, value: Any?): Any {
        when (0) {
            0 -> {
                // Kind 0: value is the tick index, and one line is drawn at 0.7 scale.
                val index = value as Int
                val canvas = first as Canvas
                val view = second as CompassView
                canvas.drawLines(view.computeLine(third as LayoutParams, index, 0.7f), view.linePaint)
                return Unit
            }
            else -> return Unit
        }
}
