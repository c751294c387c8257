/*
 * Holds one position fix read from a GGA sentence, with optional altitude, ellipsoid height,
 * accuracy and satellite data, stamped with its receive time.
 */
package app.gps

import app.location.LatLng2
import app.location.SatelliteInfo

internal data class GgaFix(
    val latLng: LatLng2,
    val altitude: Double?,
    val heightAboveEllipsoid: Double?,
    val accuracy: Double?,
    val satelliteInfo: SatelliteInfo?,
    val time: Long
) : GpsFix {
    override fun toString(): String {
        return "GGA(latLng=$latLng, altitude=$altitude, heightAboveWS84Ellipsoid=$heightAboveEllipsoid, accuracy=$accuracy, satelliteInfo=$satelliteInfo, time=$time)"
    }
}
