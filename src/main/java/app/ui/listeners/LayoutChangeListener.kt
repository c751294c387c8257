/*
 * Runs a one-shot task after a view is laid out, chosen by action. Action 0 loads an image into
 * the target, sized to the laid-out view, and passes the callback on with the request. It reports
 * false instead when the view has no size. Any other action sizes the target and the style
 * editor's tool slider from the container height, with width and height swapped between them.
 */
package app.ui.listeners

import T9.x_2
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.profileinstaller.MultiTypeHandler
import app.location4.ImageSource
import app.ui.util.MiscHelpers
import com.quanoria.android.apps.text.photo.lib.android.ui.editor.StyleEditorFragment

class LayoutChangeListener(
    val source: Any,
    val target: View,
    val extra: Any,
    val action: Int
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Removes itself first, so the work runs only for the first layout pass after
        // registration.
        v.removeOnLayoutChangeListener(this)

        when (action) {
            0 -> {
                val callback = extra as (Boolean) -> Unit
                // A zero-sized view gives nothing to load at, so the callback gets false and no
                // request is made.
                if (v.width == 0 || v.height == 0) {
                    callback(false)
                } else {
                    val request = MiscHelpers.createImageRequest(x_2.d(), source as ImageSource)
                    // resize to the view and center-crop with centered gravity
                    val data = request.b
                    data.c(v.width, v.height)
                    if (data.c) {
                        throw IllegalStateException("Center crop can not be used after calling centerInside")
                    }
                    data.a = true
                    data.f = 17
                    request.b(R.drawable.image_placeholder)
                    request.d(target as ImageView, MultiTypeHandler(13, callback))
                }
            }
            else -> {
                val containerHeight = (source as View).height
                // Example: a container of 1000, a top margin of 20 and a view height of 200 give
                // 1000 - 60 - 200 = 740.
                val side = containerHeight - 3 * ((target.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) - v.height
                val targetWidth = target.width

                target.layoutParams = target.layoutParams.apply {
                    height = side
                    width = targetWidth
                }

                (extra as StyleEditorFragment).binding.toolSlider.layoutParams =
                    (extra.binding.toolSlider.layoutParams).apply {
                        width = side
                        height = targetWidth
                    }
            }
        }
    }
}
