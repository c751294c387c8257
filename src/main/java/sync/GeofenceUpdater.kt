package sync

/** Brings the device's geofences in step with the saved places' notification radii. */
interface GeofenceUpdater {
    fun refreshGeofences()
}
