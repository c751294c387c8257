/*
 * Singleton owning the current data filters: saveFilters puts them into the FilterHolder, stores
 * them in SharedPreferences as string keys, notifies every registered observer, then reports the
 * filter count to analytics. The holder is updated first, so observers reading filters during
 * onFiltersChanged see the new set. The distance units are only stored here by applyUnits.
 */
package app.filter.store

import android.content.SharedPreferences
import app.analytics.Analytics
import app.core4.FilterHolder
import app.filter.AltitudeRange
import app.filter.ContainsNotification
import app.filter.ContainsPhoto
import app.filter.ContainsPhrase
import app.filter.DataFilter
import app.filter.DateRange
import app.filter.Distance
import app.filter.FilterItem
import app.lifecycle2.newSet
import app.location.DistanceUnit

object FilterStore : FilterChangeListener {

    val holder = FilterHolder(17)

    val listeners: MutableSet<FilterObserver> = newSet()

    /** The units MainActivity last applied: the filter distance unit, then the distance unit. */
    var altitudeUnit = DistanceUnit.Meter
    var distanceUnit = DistanceUnit.Meter

    /**
     * Every holder item is cast to DataFilter, so an item of another type throws
     * ClassCastException.
     */
    override val filters
        get() = holder.filterItems().map { it as DataFilter }.toSet()

    fun currentFilters(): Set<FilterItem> = filters

    fun setFilters(dataFilters: Set<FilterItem>) = saveFilters(dataFilters)

    override fun applyUnits(altitudeUnit: DistanceUnit, distanceUnit: DistanceUnit) {
        this.altitudeUnit = altitudeUnit
        this.distanceUnit = distanceUnit
    }

    override fun addOnChangeListener(observer: FilterObserver) {
        listeners.add(observer)
    }

    override fun removeOnChangeListener(observer: FilterObserver) {
        listeners.remove(observer)
    }

    override fun saveFilters(dataFilters: Set<FilterItem>) {
        holder.filters = dataFilters

        // Each filter is stored as a ';'-separated key
        val keys = dataFilters.map {
            // For example, AltitudeRange 100 to 200 gives "Altitude;100;200"; a DateRange uses the
            // "FromDate" prefix, and two filters giving the same key collapse into one entry.
            when (it) {
                is AltitudeRange -> "Altitude;${it.start};${it.end}"
                is ContainsPhoto -> "ContainsPhoto"
                is ContainsPhrase -> "ContainsPhrase;${it.phrase}"
                is Distance -> "Distance;${it.start};${it.end}"
                is DateRange -> "FromDate;${it.start};${it.end}"
                is ContainsNotification -> "ContainsNotification"
            }
        }.toSet()
        // The holder's preferences must be SharedPreferences, or this cast throws.
        val preferences = holder.preferences as SharedPreferences
        val editor = preferences.edit()
        editor.putStringSet("dataFilters", keys)
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply()

        listeners.forEach { it.onFiltersChanged() }

        report(dataFilters)
    }

    private fun report(dataFilters: Set<FilterItem>) {
        Analytics.setProperty("NumberOfFilters", dataFilters.size)
    }
}
