/*
 * Holds the saved-places screen state. Current location, loaded items, sort type, filters and a
 * refresh key are combined into a sorted and filtered list, which is then mapped into uiState.
 * startObserving registers this object with the location reader, data manager, filter store and
 * preferences, and stopObserving removes it from all four; their callbacks update these flows or
 * start a reload. User operations run through launchWithLoading, and import results are turned
 * into events by mapLocations for the fragment to confirm.
 */
package com.melralor.gps.coordinates.lite.ui.saved

import android.content.SharedPreferences
import android.net.Uri
import androidx.lifecycle.viewModelScope
import advert.viewer.BillingManager
import dagger.hilt.android.lifecycle.HiltViewModel
import com.melralor.gps.coordinates.lite.R
import data.DataListener
import sync.DataManager
import data.DataManagerImpl
import app.filter.store.FilterChangeListener
import app.filter.store.FilterObserver
import app.filter.store.FilterStore
import app.filter.FilterItem
import app.billing.SwitchedLambda
import app.convert.LocationConverter
import app.export.FailureResult
import app.export.LocationRecord
import app.export.SuccessResult
import app.export.TaskResult
import app.export.TaskSuccess
import app.intent.GpsExportService
import app.intent.ShareIntents
import java.util.UUID
import javax.inject.Inject
import app.location.LocationData
import app.location.reader.LocationListener
import app.location.reader.LocationReaderManager
import app.location.reader.ServiceState
import locationutils.LocationUtils
import app.ui.util.MiscHelpers
import app.location4.DrawResultWithLocation
import app.location4.LocationData2
import app.location4.LocationDataParams
import app.location4.SavedLocationData
import app.location4.SavedLocationDataCompat
import app.location4.SortType
import app.billing.util.FlexibleOperator
import app.quanovo.SavedActions
import app.quanovo.SortAndFilterFunction
import app.quanovo.clearSaved
import app.quanovo.collectItems
import app.quanovo.exportLocation
import app.quanovo.importFile
import app.quanovo.loadSavedLocations
import app.quanovo.saveLocation
import app.quanovo.shareFiles
import app.quanovo.toggleLoading
import app.files.AppSettings
import app.files.FileStorage
import app.core4.FragmentStore
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import dialog.PhotoManager
import java.io.File

@HiltViewModel
class SavedViewModelImpl @Inject constructor(
    val dataManager: DataManager,
    val localStorage: AppSettings,
    val fileManager: FileStorage,
    val intentGenerator: ShareIntents,
    val gpsExportService: GpsExportService,
    val locationReaderManager: LocationReaderManager,
    val fragmentStore: FragmentStore,
    val flexibleOperator: FlexibleOperator,
    val photoDialogHelper: PhotoManager,
    val locationUtils: LocationUtils,
    val filterChangeListener: FilterChangeListener,
    val billingManager: BillingManager,
    val preferences: SharedPreferences
) : SavedActions(), LocationListener, DataListener,
    FilterObserver,
    SharedPreferences.OnSharedPreferenceChangeListener {

    // Replaced whenever a preference that affects the list changes
    val refreshKey = MutableStateFlow(UUID.randomUUID())

    /**
     * Seeded from the store when the view model is constructed; afterwards kept in step by
     * onFiltersChanged.
     */
    val _filters = MutableStateFlow((filterChangeListener as FilterStore).currentFilters())

    /**
     * Starts as null and is passed to the sort-and-filter step as its item list.
     */
    val _selectedLatLng = MutableStateFlow<List<SavedLocationData>?>(null)

    /**
     * Starts with the reader's last known location. onLocationChanged replaces it only after a
     * move of more than 20.0.
     */
    val _currentLatLng = MutableStateFlow(locationReaderManager.lastLocation)

    /**
     * Read from local storage at construction; setSortType updates this flow and the stored value
     * together.
     */
    val _sortType = MutableStateFlow(localStorage.sortType())

    // Sorted and filtered list, recomputed whenever one of its sources changes
    val _uiState = run {
        // stateIn starts eagerly with an initial value computed synchronously, so the sorted list
        // has a value from construction and does not wait for combine's first emission.
        val sortAndFilter = SortAndFilterFunction(this)
        // Listed in the same order as the arguments passed to sortAndFilter below.
        val sorted = combine(
            _currentLatLng,
            _selectedLatLng,
            _sortType,
            _filters,
            refreshKey
        ) { location, items, sortType, filters, key -> sortAndFilter(location, items, sortType, filters, key) }.stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            sortAndFilter(
                _currentLatLng.value, _selectedLatLng.value,
                _sortType.value, _filters.value, refreshKey.value
            )
        )
        MiscHelpers.mapFlow(viewModelScope, sorted, SwitchedLambda(8, this))
    }

    val _loading = MutableStateFlow(false)

    /**
     * Has no replay, so a message emitted while nothing is collecting is not redelivered later.
     */
    val _messages = MutableSharedFlow<DrawResultWithLocation>()

    override val messages: SharedFlow<DrawResultWithLocation>
        get() = _messages

    override val filters: StateFlow<Set<FilterItem>>
        get() = _filters

    override val loading: StateFlow<Boolean>
        get() = _loading

    override val selectedLatLng: StateFlow<List<SavedLocationData>?>
        get() = _selectedLatLng

    override fun refresh() {
        viewModelScope.launch { toggleLoading() }
    }

    override fun setSortType(sortType: SortType) {
        // Retries until compareAndSet succeeds, so the new sort type is stored even if another
        // thread changed the value in between.
        while (true) {
            val current = _sortType.value
            if (_sortType.compareAndSet(current, sortType)) break
        }
        // Each SortType is stored under a fixed string. The when has a branch for every case, so a
        // new SortType needs a new branch here. apply writes the change asynchronously.
        val editor = localStorage.preferences.edit()
        val key = localStorage.context.getString(2132018231)
        editor.putString(
            key,
            when (sortType) {
                SortType.AToZ -> "A_TO_Z"
                SortType.ZToA -> "Z_TO_A"
                SortType.NewToOld -> "NEW_TO_OLD"
                SortType.OldToNew -> "OLD_TO_NEW"
                SortType.DistanceAsc -> "DISTANCE_ASC"
                SortType.DistanceDesc -> "DISTANCE_DESC"
            }
        )
        editor.apply()
    }

    override val uiState: StateFlow<Any?>
        get() = _uiState

    /**
     * Has no replay. The fragment collects this flow and passes each imported list to
     * confirmImport.
     */
    val _events = MutableSharedFlow<List<SavedLocationDataCompat>>()

    override val events: SharedFlow<List<SavedLocationDataCompat>>
        get() = _events

    override fun processLocations(index: Int, locationDataList: List<LocationData2>) {
        // Only SavedLocationData entries are shared. For example, three items of which one is a
        // different LocationData2 type give two shared places.
        launchWithLoading { shareFiles(this@SavedViewModelImpl, locationDataList.filterIsInstance<SavedLocationData>(), index) }
    }

    override fun importLocations(savedLocations: List<SavedLocationDataCompat>) {
        launchWithLoading { collectItems(this@SavedViewModelImpl, savedLocations) }
    }

    override fun selectLocation(savedLocation: SavedLocationData) {
        launchWithLoading { importFile(savedLocation) }
    }

    override fun attachFile(file: File, takenAt: Long?, locationData: LocationData2) {
        launchWithLoading { exportLocation(file, takenAt, locationData) }
    }

    override fun exportToUri(outUri: Uri) {
        launchWithLoading { importFile(this@SavedViewModelImpl, outUri) }
    }

    /**
     * Registers with four sources; stopObserving must undo every one, or this view model stays
     * referenced by them.
     */
    override fun startObserving() {
        locationReaderManager.addOnChangeListener(this)
        (dataManager as DataManagerImpl).addListener(this)
        (filterChangeListener as FilterStore).listeners.add(this)
        preferences.registerOnSharedPreferenceChangeListener(this)
        // Filters saved while the list was hidden (on the filter screen) apply on its return.
        onFiltersChanged()
    }

    override fun onStateChanged(state: ServiceState) = Unit
    override fun onLocationChanged(location: LocationData) {
        // With no current location, the distance is Double.MAX_VALUE, so the first fix is always
        // taken.
        val distance =
            _currentLatLng.value?.coordinate?.latLng?.distanceTo(location.coordinate.latLng)
                ?: Double.MAX_VALUE
        // Small movements do not replace the current location
        if (distance > 20.0) {
            while (true) {
                val current = _currentLatLng.value
                if (_currentLatLng.compareAndSet(current, location)) break
            }
        }
    }

    /**
     * The data manager listener is removed through its listeners collection directly, while it was
     * added with addListener.
     */
    override fun stopObserving() {
        locationReaderManager.removeOnChangeListener(this)
        (dataManager as DataManagerImpl).listeners.remove(this)
        (filterChangeListener as FilterStore).listeners.remove(this)
        preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Only the store is changed here; this method does not write _filters.
     */
    override fun clearFilters() {
        (filterChangeListener as FilterStore).setFilters(emptySet())
    }

    override fun onFiltersChanged() {
        val set = (filterChangeListener as FilterStore).currentFilters()
        // A StateFlow does not emit a value equal to the current one, so re-reading an unchanged
        // set does not recompute the list.
        _filters.value = set
    }

    override fun onDataLoaded() {
        launchWithLoading { loadSavedLocations() }
    }

    /**
     * A loaded data set and a changed data set both reload the saved places the same way.
     */
    override fun onDataChanged() {
        launchWithLoading { loadSavedLocations() }
    }

    override fun updateLocation(locationData: LocationData2, params: LocationDataParams) {
        launchWithLoading { saveLocation(locationData, params) }
    }

    override fun deleteAll() {
        launchWithLoading { clearSaved(this@SavedViewModelImpl) }
    }

    /** Deletes one place; a failure is posted as an error. */
    override fun deleteItem(item: SavedLocationData) {
        launchWithLoading {
            // delete returns a Result; only a failure is acted on, and it is posted together with
            // its exception.
            dataManager.delete(item).onFailure { postError(getString(R.string.error_update_location_item), it) }
        }
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        // Only these two keys refresh the list. A new random UUID always differs from the last
        // one, so combine recomputes. A null key matches neither.
        listOf(2132018234, 2132018224).map { getString(it) }
            .let { if (key in it) refreshKey.value = UUID.randomUUID() }
    }

    /**
     * Produces exactly one result per input, in input order. Failures become
     * SavedLocationDataCompat(null) instead of being dropped.
     */
    suspend fun mapLocations(
        results: List<TaskResult>
    ) {
        // Each success gets a fresh random UUID as its id, so importing the same file twice yields
        // different ids.
        val mappedLocations = results.map { result ->
            when (result) {
                is SuccessResult -> {
                    val point = result.point
                    val lat = point.latitude
                    // An out-of-range coordinate, such as latitude 91.0, makes require throw
                    // IllegalArgumentException; that stops the whole mapping, and nothing is
                    // emitted.
                    require(lat in -90.0..90.0) { "Latitude ($lat) has to be between -90.0 and 90.0" }

                    val lon = point.longitude
                    require(lon in -180.0..180.0) { "Longitude ($lon) has to be between -180.0 and 180.0" }
                    SavedLocationDataCompat(
                        LocationConverter.toSavedLocation(
                            LocationRecord(lat, lon, point.name, altitude = point.altitude, locationReadDate = point.locationReadDate),
                            UUID.randomUUID().toString()
                        )
                    )
                }
                is TaskSuccess -> {
                    // A TaskSuccess record is converted as it is, without the range checks used
                    // for SuccessResult.
                    val uuid = UUID.randomUUID().toString()
                    SavedLocationDataCompat(
                        LocationConverter.toSavedLocation(
                            record = result.record,
                            id = uuid
                        )
                    )
                }

                is FailureResult -> SavedLocationDataCompat(null)
            }
        }

        // emit on a flow without replay gives the list only to collectors that are active at that
        // moment.
        emit(_events, mappedLocations)
    }
}
