package app.core4

import app.location.LatLng2
import app.location2.CoordinateFormat
import app.location2.LocationDataView
import app.location4.LocationData2
import app.location4.LocationMode

/**
 * Writes a place for people: its coordinates in a format, and its details.
 */
interface CoordinateConverter {
    fun convert(position: LatLng2?, format: LocationMode): CoordinateFormat

    fun describe(locationData: LocationData2?): LocationDataView
}
