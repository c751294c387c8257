package app.location.updates

/**
 * Receives the orientation readings of an OrientationTabMediator.
 */
interface LocationUpdateListener {
    fun onLocationUpdate(update: LocationUpdate)
}
