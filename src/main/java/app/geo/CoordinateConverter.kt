package app.geo

import app.location.LatLng
import app.location.LatLngString

/**
 * Writes a point in one coordinate system.
 */
interface CoordinateConverter {
    fun convert(latLng: LatLng): LatLngString
}
