package app.altitude

import app.location.LatLng2

/**
 * A named altitude value recorded from a receiver, with the place it was recorded at.
 */
class AltitudeSource(val name: String) {
    @Volatile
    var last: Pair<Double, LatLng2>? = null
        private set

    fun record(height: Double, latLng: LatLng2) {
        last = height to latLng
    }
}

/** One shared source per name, so the recording and the reading side meet. */
object AltitudeSourceFactory {
    private val sources = mutableMapOf<String, AltitudeSource>()

    @Synchronized
    fun create(name: String): AltitudeSource = sources.getOrPut(name) { AltitudeSource(name) }
}
