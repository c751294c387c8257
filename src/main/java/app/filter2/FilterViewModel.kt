/*
 * Holds the filter screen's state: a set of DataFilter values, altitude and distance units seeded
 * from FilterStore, and a UI state combined from those three flows. Each change to the set
 * (updateFilters, clearDateFilters, resetFilters) goes through updateAndGet. The new set is then
 * written as a list to the SavedStateHandle under "filters", which the initializer reads back as a
 * set on construction. updateFilters turns form text into filters, with altitude and distance
 * converted to meters.
 */
package app.filter2

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.filter.AltitudeRange
import app.filter.ContainsNotification
import app.filter.ContainsPhoto
import app.filter.ContainsPhrase
import app.filter.DataFilter
import app.filter.DateRange
import app.filter.Distance
import app.core4.FilterHolder
import app.filter.FilterForm
import app.front.coroutines.FrontLambdaFunction
import helpers.RangeHelpers
import app.filter.FilterUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.updateAndGet
import app.filter.store.FilterStore
import app.ui.util.MiscHelpers
import app.location.DistanceUnit

class FilterViewModelImpl(val stateHandle: SavedStateHandle) : BaseFilterViewModel() {
    override val altitudeUnit = MutableStateFlow(FilterStore.altitudeUnit)
    override val distanceUnit = MutableStateFlow(FilterStore.distanceUnit)
    /**
     * Falls back to the saved filters (FilterHolder) only when nothing is saved in the state. A saved empty list restores an
     * empty set.
     */
    val filters = MutableStateFlow(
        stateHandle.get<List<DataFilter>>("filters")?.toSet() ?: FilterHolder(17).filterItems()
    )
    /**
     * The cast to StateFlow fails at construction if combineThreeFlows returns anything else.
     */
    val uiState = MiscHelpers.combineThreeFlows(
        viewModelScope,
        filters,
        altitudeUnit,
        distanceUnit,
        FrontLambdaFunction(this, 3)
    ) as StateFlow<FilterUiState>

    override fun filtersState(): MutableStateFlow<Set<DataFilter>> {
        return filters
    }

    override fun resetFilters() {
        val newFilters = filters.updateAndGet { emptySet() }
        stateHandle["filters"] = newFilters.toList()
    }

    override fun clearDateFilters() {
        val newFilters = filters.updateAndGet { current ->
            current.filterNot { it is DateRange }.toSet()
        }
        stateHandle["filters"] = newFilters.toList()
    }

    override fun updateFilters(filter: FilterForm) {
        val newFilters = filters.updateAndGet {
            val altitudeValues = altitudeUnit.value
            val distanceValues = distanceUnit.value
            var minValue = filter.altitudeFrom.toDoubleOrNull()?.let { altitudeValues.convert(it, DistanceUnit.Meter) }
            var maxValue = filter.altitudeTo.toDoubleOrNull()?.let { altitudeValues.convert(it, DistanceUnit.Meter) }

            val altitudeRange = Pair(minValue, maxValue)
            // The two variables are reused for the distance bounds, after the altitude pair has
            // captured their values.
            minValue = filter.distanceFrom.toDoubleOrNull()?.let { distanceValues.convert(it, DistanceUnit.Meter) }
            maxValue = filter.distanceTo.toDoubleOrNull()?.let { distanceValues.convert(it, DistanceUnit.Meter) }

            val distanceRange = Pair(minValue, maxValue)
            // Whitespace-only search text becomes null, so no ContainsPhrase is added.
            val phrase = filter.search.trim().ifBlank { null }
            // An unchecked box gives null rather than false, and only true adds the filter.
            val containsPhoto = if (filter.hasToContainPhoto) true else null
            val containsNotification = if (filter.hasToContainNotification) true else null

            val dateRange = Pair(
                RangeHelpers.parseDate(filter.dateFrom),
                RangeHelpers.parseDate(filter.dateTo)
            )
            // The set is rebuilt from the form alone and the previous set is ignored, so any
            // filter the form cannot express is dropped. RangeHelpers.isDefined decides whether
            // each range is added.
            buildSet {
                if (RangeHelpers.isDefined(altitudeRange)) add(AltitudeRange(altitudeRange))
                if (RangeHelpers.isDefined(distanceRange)) add(Distance(distanceRange))
                if (phrase != null) add(ContainsPhrase(phrase))
                if (containsPhoto == true) add(ContainsPhoto)
                if (containsNotification == true) add(ContainsNotification)
                if (RangeHelpers.isDefined(dateRange)) add(DateRange(dateRange))
            }
        }
        // Written only after the flow holds the new set, as a list matching the read in the
        // initializer.
        stateHandle["filters"] = newFilters.toList()
    }

    override fun onReady() {
        // Must be paired with onLoad's removal, or FilterStore keeps a reference to this view
        // model.
        FilterStore.listeners.add(this)
    }

    override fun onLoad() {
        FilterStore.listeners.remove(this)
    }

    override fun altitudeUnitState(): MutableStateFlow<DistanceUnit> {
        return altitudeUnit
    }

    override fun distanceUnitState(): MutableStateFlow<DistanceUnit> {
        return distanceUnit
    }

    override fun uiStateFlow() = uiState
}
