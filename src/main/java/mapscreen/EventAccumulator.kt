package mapscreen

import app.filter.FilterItem
import app.location.LatLng2
import app.location4.LocationData2

/** What the map screen shows. */
sealed interface EventAccumulator {
    /** The shown place, the filters in force and the current fix's position. */
    data class Data(
        val locationData: LocationData2?,
        val favoriteIds: Set<FilterItem>,
        val gpsPosition: LatLng2?
    ) : EventAccumulator
}
