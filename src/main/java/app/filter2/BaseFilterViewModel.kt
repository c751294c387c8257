package app.filter2

import app.filter.DataFilter
import app.filter.FilterForm
import app.filter.FilterUiState
import app.filter.store.FilterObserver
import app.filter.store.FilterStore
import app.location.DistanceUnit
import app.navigation.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * What the filter screen reads and does: the filter set it edits, the units its fields are in, and
 * the form's state. It follows the units the app applies to the filter store.
 */
abstract class BaseFilterViewModel : BaseViewModel(), FilterObserver {
    abstract val altitudeUnit: MutableStateFlow<DistanceUnit>
    abstract val distanceUnit: MutableStateFlow<DistanceUnit>

    abstract fun filtersState(): MutableStateFlow<Set<DataFilter>>
    abstract fun resetFilters()
    abstract fun clearDateFilters()
    abstract fun updateFilters(filter: FilterForm)
    abstract fun altitudeUnitState(): MutableStateFlow<DistanceUnit>
    abstract fun distanceUnitState(): MutableStateFlow<DistanceUnit>
    abstract fun uiStateFlow(): StateFlow<FilterUiState>

    val filterState: StateFlow<FilterUiState>
        get() = uiStateFlow()

    /** Takes the form as the screen shows it. */
    fun setResult(filter: FilterForm) = updateFilters(filter)

    override fun onFiltersChanged() {
        altitudeUnitState().value = FilterStore.altitudeUnit
        distanceUnitState().value = FilterStore.distanceUnit
    }
}
