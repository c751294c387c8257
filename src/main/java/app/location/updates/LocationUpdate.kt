package app.location.updates

/**
 * One orientation reading: the device's heading in degrees from north.
 */
data class LocationUpdate(val heading: Float)
