package locationutils

import app.filter.AltitudeRange
import app.filter.ContainsNotification
import app.filter.ContainsPhoto
import app.filter.ContainsPhrase
import app.filter.DateRange
import app.filter.Distance
import app.filter.FilterItem
import app.location.LocationData
import app.location4.SavedLocationData
import java.time.ZoneId
import javax.inject.Inject
import kotlinx.datetime.toKotlinLocalDate

/**
 * Applies the saved-places filters of the filter screen: a place is kept when it passes every
 * filter. Ranges are in meters, either end may be open; without a current location the distance
 * filter keeps every place.
 */
class LocationUtils @Inject constructor() {

    fun filterLocations(
        items: List<SavedLocationData>,
        location: LocationData?,
        filters: Set<FilterItem>
    ): List<SavedLocationData> = items.filter { item -> filters.all { item.passes(it, location) } }

    private fun SavedLocationData.passes(filter: FilterItem, location: LocationData?): Boolean = when (filter) {
        is ContainsPhrase -> listOfNotNull(name, tags, address.streetWithHouseNumber, address.cityPostcode,
            address.state, address.country).any { it.contains(filter.phrase, ignoreCase = true) }
        is ContainsPhoto -> photoPath.local != null || photoPath.cloud != null
        is ContainsNotification -> notificationRadius != null
        is AltitudeRange -> altitude?.value.inRange(filter.start, filter.end)
        is Distance -> location?.coordinate?.latLng
            ?.let { it.distanceTo(coordinate.latLng).inRange(filter.start, filter.end) } ?: true
        is DateRange -> saveDate.value.atZone(ZoneId.systemDefault()).toLocalDate().toKotlinLocalDate()
            .let { date -> (filter.start == null || date >= filter.start) && (filter.end == null || date <= filter.end) }
    }

    private fun Double?.inRange(start: Double?, end: Double?): Boolean =
        this != null && (start == null || this >= start) && (end == null || this <= end)
}
