/*
 * Implements a one-argument function whose behaviour is chosen by an integer switch, so one class
 * can serve as several callbacks. Each branch casts the argument, and the captured object where it
 * uses one, to the types that branch expects, so a mismatched pair throws ClassCastException. The
 * XML branches append child elements and return Unit. The other branches compute a bearing, a list
 * with inserted items, a preference flag or a chosen tile.
 */
package app.billing

import app.export.LocationRecord
import app.support.appendTextElement as putTextChild
import kotlinx.datetime.Clock
import org.w3c.dom.Element
import android.location.Location
import app.compass.CompassViewModel
import app.location.LocationData
import app.location2.BaseLocationData
import app.location2.LocationDataWithDistance
import app.location2.LocationItem
import kotlin.math.roundToInt
import runtime.AdvertRuntime
import androidx.datastore.preferences.core.Preferences
import app.preview.PreviewViewModel2
import com.google.android.gms.internal.measurement.R1_2

/**
 * Single-argument callbacks merged into one class: [switch] selects the behaviour and
 * [captured] is the object the callback works on.
 */
class SwitchedLambda(
    val switch: Int,
    val captured: Any
) : (Any?) -> Any? {

    /**
     * Any switch value without its own branch reaches the else arm, which throws
     * IllegalStateException instead of returning.
     */
    override fun invoke(p: Any?): Any? {
        when (switch) {
            25 -> {
                val element = p as Element
                element.putTextChild("name", "My localization")
                // Clock.System.now() gives an Instant whose toString is an ISO-8601 UTC timestamp,
                // so each call records the moment it runs.
                element.putTextChild("time", Clock.System.now().toString())
                return Unit
            }
            26 -> {
                val element = p as Element
                element.putTextChild("when", Clock.System.now().toString())
                return Unit
            }
            27 -> {
                val element = p as Element
                val record = captured as LocationRecord
                // KML coordinates are written as longitude,latitude[,altitude].
                val coordinates = ArrayList<Double>()
                coordinates.add(record.longitude)
                coordinates.add(record.latitude)
                val altitude = record.altitude
                // Example: longitude 13.4, latitude 52.5 and altitude 34 give "13.4,52.5,34.0".
                // Without an altitude the text is "13.4,52.5", and the altitudeMode and extrude
                // children are left out.
                if (altitude != null) {
                    val value = altitude.toDouble()
                    element.putTextChild("altitudeMode", "absolute")
                    element.putTextChild("extrude", "1")
                    coordinates.add(value)
                }
                element.putTextChild("coordinates", coordinates.joinToString(","))
                return Unit
            }
            19 -> {
                val currentLocation = p as LocationData?
                val viewModel = captured as CompassViewModel
                // Yields null when no target is set, or when the current location, its coordinate
                // or its latLng is missing.
                return viewModel.targetLatLng?.let { target ->
                    currentLocation?.coordinate?.latLng?.let { current ->
                        val currentPoint = Location("").apply {
                            latitude = current.latitude
                            longitude = current.longitude
                        }
                        // Example for the bearing below: -90 becomes 270. A raw 359.6 rounds to
                        // 360, and the final % 360 turns that into 0.
                        val targetPoint = Location("").apply {
                            latitude = target.latitude
                            longitude = target.longitude
                        }
                        // bearingTo returns degrees in the range -180..180; the bearing is
                        // given as 0..359 (west is 270).
                        ((currentPoint.bearingTo(targetPoint) + 360) % 360).roundToInt() % 360
                    }
                }
            }
            8 -> {
                @Suppress("UNCHECKED_CAST")
                val locations = p as List<LocationDataWithDistance>?
                if (locations == null) return null
                // Lists of two or fewer items get no inserted items, because the range 1 until
                // size - 1 is then empty.
                val size = locations.size
                // Indexes after which an ad item is inserted into the list.
                val adPositions: Set<Int> = if (!AdvertRuntime.areAdsEnabled()) {
                    emptySet()
                } else {
                    val baseInterval = AdvertRuntime.config.inlineBannerFrequency
                    // Example: a frequency of 1.5 and 2 sessions give an interval of 3, so a
                    // 10-item list gets items after indexes 3 and 6. The coercion keeps a rounded
                    // zero from making the modulo below throw ArithmeticException.
                    val interval = (AdvertRuntime.sessionCount() * baseInterval).roundToInt().coerceAtLeast(1)
                    (1 until size - 1).filter { it % interval == 0 }.toSet()
                }
                return if (adPositions.isNotEmpty()) {
                    buildList<Any> {
                        // Each location is wrapped in BaseLocationData, and a LocationItem follows
                        // directly after each entry whose index is in adPositions.
                        locations.forEachIndexed { index, location ->
                            add(BaseLocationData(location))
                            if (index in adPositions) add(LocationItem)
                        }
                    }
                } else locations.map { BaseLocationData(it) }
            }
            2 -> {
                val preferences = p as Preferences
                // A key that is absent from the preferences reads as false rather than null.
                val holder = captured as R1_2
                @Suppress("UNCHECKED_CAST")
                return preferences[holder.Y as Preferences.Key<Boolean>] ?: false
            }
            3 -> {
                @Suppress("UNCHECKED_CAST")
                val result = p as Result<Boolean>
                val viewModel = captured as PreviewViewModel2
                // runCatching turns a failed Result, or any exception thrown while checking the
                // tile, into a null return instead of letting it propagate.
                return runCatching {
                    val update = result.getOrThrow()
                    val sources = viewModel.previewData
                    // When update is false, or the updated tile has neither content nor an
                    // existing file, the default tile is returned.
                    val updated = sources.updatedTile
                    // The updated tile is only used when it has content or its file is on disk.
                    if (update && (updated.content != null || updated.file?.exists() == true)) {
                        sources.updatedTile
                    } else sources.defaultTile
                }.getOrNull()
            }
            else -> error("SwitchedLambda kind $switch is not in the build (SwitchedLambdaOutOfBuild.kt)")
        }
    }
}
