package app.filter.store

import app.filter.FilterItem
import app.location.DistanceUnit

/** The saved-places filters: kept by FilterStore, read by the screens that list places. */
interface FilterChangeListener {
    val filters: Set<FilterItem>

    fun saveFilters(dataFilters: Set<FilterItem>)

    fun applyUnits(altitudeUnit: DistanceUnit, distanceUnit: DistanceUnit)

    fun addOnChangeListener(observer: FilterObserver)

    fun removeOnChangeListener(observer: FilterObserver)
}
