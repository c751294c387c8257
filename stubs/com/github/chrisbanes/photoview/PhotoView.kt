// Stand-in for PhotoView (com.github.chrisbanes:PhotoView, a zoomable ImageView), which is not
// served here. The photo explorer's page binding holds it as a plain ImageView.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs)
