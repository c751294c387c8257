// Stand-in for PhotoView (com.github.chrisbanes:PhotoView, a zoomable ImageView), which is not
// served here. The photo explorer's page binding holds it as a plain ImageView; the scale is set
// by code and tells the scale listener.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {
    fun interface OnScaleChangedListener {
        fun onScaleChange(scaleFactor: Float, focusX: Float, focusY: Float)
    }

    private var scaleListener: OnScaleChangedListener? = null

    var scale: Float = 1f
        set(value) {
            val factor = value / field
            field = value
            scaleListener?.onScaleChange(factor, width / 2f, height / 2f)
        }

    fun setOnScaleChangeListener(listener: OnScaleChangedListener) {
        scaleListener = listener
    }
}
