/*
 * Computes a view's window-coordinate rectangle from its position and size.
 */
package app.ui.view

import android.graphics.Rect
import android.view.View

object ViewUtils {
    /** The view's bounds in its window. */
    fun getViewRect(view: View): Rect {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        // Unlaid-out views give an empty Rect.
        return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
    }
}
