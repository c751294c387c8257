/*
 * Reacts to layout passes of a view in one of three ways picked by mode. Mode 0 stays registered
 * and hands the payload view to the target on each pass in which that view is visible; every other
 * mode unregisters on its first call. Mode 1 launches a coroutine on the fragment's view lifecycle
 * scope when no bundle was given. The remaining modes size the view and the tool slider from the
 * align button and slider heights, waiting for the slider's own layout if it is not ready.
 */
package app.ui.layout

import I7.j_2
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import com.quanoria.android.apps.text.photo.lib.android.ui.editor.StyleEditorFragment
import app.styleeditor.StyleEditorPermissionCoroutine
import kotlinx.coroutines.launch
import app.ui.listeners.LayoutChangeListener

class StyleEditorLayoutListener : View.OnLayoutChangeListener {

    @JvmField
    val mode: Int

    @JvmField
    val payload: Any?

    @JvmField
    val target: Any

    /**
     * Always mode 1; a null bundle is the case that launches the coroutine.
     */
    constructor(bundle: Bundle?, fragment: StyleEditorFragment) {
        mode = 1
        payload = bundle
        target = fragment
    }

    /**
     * For any mode but 0 and 1, target must be a StyleEditorFragment.
     */
    constructor(target: Any, view: View, mode: Int) {
        this.mode = mode
        this.target = target
        payload = view
    }

    override fun onLayoutChange(
        view: View, left: Int, top: Int,
        right: Int, bottom: Int, oldLeft: Int,
        oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        when (mode) {
            0 -> {
                val layoutView = payload as View
                if (layoutView.visibility == View.VISIBLE) {
                    (target as j_2).c(layoutView)
                }
            }
            1 -> {
                // Removing itself first makes this branch run once per registration, whether or
                // not the coroutine is launched.
                view.removeOnLayoutChangeListener(this)
                if ((payload as Bundle?) == null) {
                    val fragment = target as StyleEditorFragment
                    fragment.viewLifecycleOwner.lifecycleScope.launch(
                        block = StyleEditorPermissionCoroutine(fragment, null)
                    )
                }
            }
            else -> {
                view.removeOnLayoutChangeListener(this)
                val fragment = target as StyleEditorFragment
                val slider = fragment.binding.doneSliderButton
                val alignButton = payload as View
                // The slider's height is not settled until it has been laid out, so sizing is
                // handed to a listener on the slider.
                if (!slider.isLaidOut || slider.isLayoutRequested) {
                    slider.addOnLayoutChangeListener(LayoutChangeListener(alignButton, view, fragment, 1))
                } else {
                    // Example: align button 600 px, top margin 16, slider 120 gives 600 - 48 - 120
                    // = 432; without margin params the margin counts as 0.
                    val containerHeight = (alignButton.height - ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) * 3) - slider.height
                    val containerWidth = view.width
                    view.updateLayoutParams {
                        height = containerHeight
                        width = containerWidth
                    }
                    // The tool slider gets the same two sizes swapped: its height is the view's
                    // width and its width is containerHeight.
                    with(fragment.binding.toolSlider) {
                        updateLayoutParams {
                            height = containerWidth
                            width = containerHeight
                        }
                    }
                }
            }
        }
    }
}
