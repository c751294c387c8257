/*
 * Wraps a CompassOverlayView: on construction it creates one with this layout's context, gives it
 * match-parent width and height, and adds it as a child, so the overlay fills the container.
 */
package com.quanoria.android.apps.gps.compass.lib.android

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import app.compass.CompassOverlayView

/**
 * Custom RelativeLayout container for CompassOverlayView
 */
class CompactCompassView(context: Context, attrs: AttributeSet?) :
    RelativeLayout(context, attrs, 0) {
    init {
        val compassOverlayView =
            CompassOverlayView(context)

        compassOverlayView.layoutParams = RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT)

        this.addView(compassOverlayView)
    }
}
