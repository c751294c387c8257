package app.compass

import app.location.updates.LocationUpdate
import app.location.updates.LocationUpdateListener
import kotlin.math.roundToInt

/**
 * Turns the compact compass to each heading it receives.
 */
class OverlayListener(private val view: CompassOverlayView) : LocationUpdateListener {

    override fun onLocationUpdate(update: LocationUpdate) {
        view.bearing = update.heading.roundToInt()
        view.invalidate()
    }
}
