package ui

import android.graphics.Point
import android.view.View

/** The view's top left corner on the screen. */
fun View.locationOnScreen(): Point {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return Point(location[0], location[1])
}
