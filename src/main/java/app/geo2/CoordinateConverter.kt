package app.geo2

import app.location.LatLng2
import app.location.LatLngString

/**
 * Reads coordinate text in one system; throws when the text is not in that system.
 */
interface CoordinateConverter {
    fun convert(latLng: LatLngString): LatLng2
}
