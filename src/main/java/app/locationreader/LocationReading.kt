package app.locationreader

import app.location.Coordinate
import app.location.LocationData
import app.location.reader.LocationListener
import app.location.reader.LocationReaderManager
import app.location.reader.ServiceState
import app.location4.LocationAddress
import app.location4.LocationMode
import app.location4.NewLocationData
import kotlin.coroutines.resume
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The reader's current location: the last reading, else the next one within 10 s; null when none
 * comes.
 */
suspend fun readLocation(reader: LocationReaderManager): LocationData? =
    reader.lastLocation ?: withTimeoutOrNull(10.seconds) {
        var listener: LocationListener? = null
        try {
            suspendCancellableCoroutine { continuation ->
                listener = object : LocationListener {
                    override fun onLocationChanged(location: LocationData) {
                        if (continuation.isActive) continuation.resume(location)
                    }

                    override fun onStateChanged(state: ServiceState) {}
                }.also { reader.addOnChangeListener(it) }
            }
        } finally {
            // Removed however the wait ends: a reading, the timeout or a cancel.
            listener?.let { reader.removeOnChangeListener(it) }
        }
    }

/** The current coordinate; without [wait], only a reading the reader already holds. */
suspend fun readCoordinate(reader: LocationReaderManager, wait: Boolean): Coordinate? =
    (if (wait) readLocation(reader) else reader.lastLocation)?.coordinate

/** A reading as a new place in the given coordinate format. */
fun toLocationInfo(location: LocationData, mode: LocationMode) = NewLocationData(
    location.coordinate, location.altitude, location.altitudeApi,
    location.address ?: LocationAddress(null, null, null, null), mode, location.satelliteInfo
)
