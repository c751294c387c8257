package com.melralor.gps.coordinates.lite.ui.saved

import android.content.SharedPreferences
import android.location.Location
import android.net.Uri
import androidx.lifecycle.viewModelScope
import advert.viewer.BillingManager
import common.AppFunctions
import conversion.LocationConversions
import converters.LocationConverter
import coroutines.launchJob
import dagger.hilt.android.lifecycle.HiltViewModel
import data.DataListener
import sync.DataManager
import data.DataManagerImpl
import datetime.Timestamp
import dialogs.PhotoDialogHelper
import app.filter.store.FilterChangeListener
import app.filter.store.FilterObserver
import app.filter.store.FilterStore
import flow.DrawableState
import flow.EventSource
import flow.FlagHolder
import flow.FlowCombine
import flow.ObservableValue
import flow.SharingStrategy
import flow.StateFlowFactory
import flow.StateSource
import flowsupport.CombineTransform
import app.export.FailureResult
import importing.RecordResult
import app.export.SuccessResult
import app.export.TaskResult
import app.intent.GpsExportService
import app.intent.ShareIntents
import java.io.File
import java.util.UUID
import javax.inject.Inject
import locationfactory.LocationFactory
import app.location.LocationData
import app.location.LocationSource
import app.location.ValueWithAccuracy
import app.location.reader.LocationListener
import app.location.reader.LocationReaderManager
import app.location.reader.ServiceState
import locationutils.LocationUtils
import mapping.StateMapper
import app.ui.util.MiscHelpers
import app.location4.LocationData2
import app.location4.LocationDataParams
import app.location4.SavedLocationData
import models.SavedLocationResult
import app.location4.SortType
import app.billing.util.FlexibleOperator
import app.quanovo.ExportLocationLambda
import app.quanovo.ImportFileCoroutine
import app.quanovo.ImportFileLambda
import app.quanovo.LoadSavedLocationsLambda
import app.quanovo.SaveLocationLambda
import app.quanovo.SavedActions
import app.quanovo.SavedViewModelContinuation
import app.quanovo.ShareFilesCoroutine
import app.quanovo.SortAndFilterFunction
import app.quanovo.ToggleLoadingLambda
import app.quanovo.UpdateItemCoroutine
import savedscreen.UpdateLocationParamsLambda
import app.files.AppSettings
import app.files.FileStorage
import app.core4.FragmentStore

/**
 * Backs the saved list. Location, data, filter and preference callbacks arrive only between
 * startObserving and stopObserving.
 */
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
    val photoDialogHelper: PhotoDialogHelper,
    val locationUtils: LocationUtils,
    val filterChangeListener: FilterChangeListener,
    val billingManager: BillingManager,
    val preferences: SharedPreferences
) : SavedActions(), LocationListener, DataListener,
    FilterObserver,
    SharedPreferences.OnSharedPreferenceChangeListener {

    // Replaced whenever a preference that affects the list changes
    val refreshKey = StateFlowFactory.mutableState(UUID.randomUUID())

    /**
     * Seeded from the store. Later changes arrive through onFiltersChanged, and only while
     * observing.
     */
    val _filters = StateFlowFactory.mutableState((filterChangeListener as FilterStore).currentFilters())

    val _selectedLatLng = StateFlowFactory.mutableState<Any?>(null)

    val _currentLatLng = StateFlowFactory.mutableState(locationReaderManager.currentState.location)

    val _messages = StateFlowFactory.mutableEvents<Any>()

    val _sortType = StateFlowFactory.mutableState(localStorage.sortType())

    // Sorted and filtered list, recomputed whenever one of its sources changes
    val _uiState = run {
        // The initial list is computed synchronously, so uiState holds a sorted, filtered list
        // before the combined flow first emits.
        val sortAndFilter = SortAndFilterFunction(this)
        val transform = CombineTransform(sortAndFilter, null)
        // Listed in the same order as the arguments passed to compute below.
        val sources = arrayOf<StateSource<*>>(
            _currentLatLng,
            _selectedLatLng,
            _sortType,
            _filters,
            refreshKey
        )
        val sorted = StateFlowFactory.stateIn(
            FlowCombine(sources, 3, transform),
            viewModelScope,
            SharingStrategy.DEFAULT,
            sortAndFilter.compute(
                _currentLatLng.value, _selectedLatLng.value,
                _sortType.value, _filters.value, refreshKey.value
            )
        )
        MiscHelpers.mapState(viewModelScope, sorted, StateMapper(8, this))
    }

    val _events = StateFlowFactory.mutableEvents<List<SavedLocationResult>>()

    val _loading = StateFlowFactory.mutableState(false)

    override val messages: DrawableState<*>
        get() = _messages

    override val filters: FlagHolder<*>
        get() = _filters

    override val events: EventSource<*>
        get() = _events

    override val loading: FlagHolder<Boolean>
        get() = _loading

    override val selectedLatLng: FlagHolder<*>
        get() = _selectedLatLng

    override fun refresh() {
        viewModelScope.launchJob(block = ToggleLoadingLambda(this, null))
    }

    override fun setSortType(sortType: SortType) {
        // Retries until the swap succeeds. The new sort type always ends up stored, whatever other
        // writers did.
        while (true) {
            val current = _sortType.value
            if (_sortType.compareAndSet(current, sortType)) break
        }
        val editor = localStorage.preferences.edit()
        // This key is not one of those checked in onSharedPreferenceChanged. The _sortType change
        // alone drives re-sorting.
        val key = localStorage.context.getString(2132018231)
        editor.putString(
            key,
            when (sortType) {
                SortType.A_TO_Z -> "A_TO_Z"
                SortType.Z_TO_A -> "Z_TO_A"
                SortType.NEW_TO_OLD -> "NEW_TO_OLD"
                SortType.OLD_TO_NEW -> "OLD_TO_NEW"
                SortType.DISTANCE_ASC -> "DISTANCE_ASC"
                SortType.DISTANCE_DESC -> "DISTANCE_DESC"
            }
        )
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply()
    }

    override val uiState: ObservableValue<*>
        get() = _uiState

    override fun processLocations(index: Int, locationDataList: List<LocationData2>) {
        launchTask(SaveLocationLambda(this@SavedViewModelImpl, locationDataList, index, null))
    }

    override fun importLocations(savedLocations: List<SavedLocationData>) {
        launchTask(SavedViewModelContinuation(this@SavedViewModelImpl, null, savedLocations))
    }

    override fun shareLocation(savedLocation: SavedLocationData) {
        launchTask(ShareFilesCoroutine(this@SavedViewModelImpl, savedLocation, null))
    }

    /**
     * Must be paired with stopObserving, which removes the same four registrations.
     */
    override fun startObserving() {
        locationReaderManager.addListener(this)
        (dataManager as DataManagerImpl).addListener(this)
        (filterChangeListener as FilterStore).listeners.add(this)
        preferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun selectLocation(savedLocation: SavedLocationData?) {
        launchTask(ImportFileLambda(this@SavedViewModelImpl, savedLocation, null))
    }

    override fun onStateChanged(state: ServiceState) = Unit
    override fun onLocationChanged(location: LocationData) {
        // With no current location the distance is Double.MAX_VALUE, so the first fix is always
        // taken. Otherwise a move of 15 is ignored and a move of 25 replaces it.
        val distance =
            _currentLatLng.value?.coordinate?.latLng?.distanceTo(location.coordinate.latLng)
                ?: Double.MAX_VALUE
        // Small movements do not replace the current location
        if (distance > 20.0) {
            // Retries until the swap succeeds, so the accepted location always wins.
            while (true) {
                val current = _currentLatLng.value
                if (_currentLatLng.compareAndSet(current, location)) break
            }
        }
    }

    override fun stopObserving() {
        locationReaderManager.removeListener(this)
        (dataManager as DataManagerImpl).listeners.remove(this)
        (filterChangeListener as FilterStore).listeners.remove(this)
        preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun attachFile(file: File, takenAt: Long?, locationData: LocationData2) {
        launchTask(ExportLocationLambda(this@SavedViewModelImpl, file, takenAt, locationData, null))
    }

    override fun clearFilters() {
        (filterChangeListener as FilterStore).setFilters(emptySet())
    }

    override fun onFiltersChanged() {
        val set = (filterChangeListener as FilterStore).currentFilters()
        _filters.value = set
    }

    /**
     * Both data callbacks reload the whole saved list.
     */
    override fun onDataLoaded() {
        launchTask(LoadSavedLocationsLambda(this@SavedViewModelImpl, null))
    }

    override fun onDataChanged() {
        launchTask(LoadSavedLocationsLambda(this@SavedViewModelImpl, null))
    }

    override fun exportToUri(outUri: Uri) {
        launchTask(ImportFileCoroutine(this@SavedViewModelImpl, outUri, null))
    }

    override fun updateLocation(locationData: LocationData2, params: LocationDataParams) {
        launchTask(UpdateLocationParamsLambda(this@SavedViewModelImpl, locationData, params, null))
    }

    override fun deleteAll() {
        launchTask(UpdateItemCoroutine(this@SavedViewModelImpl, null))
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        // Only these two keys force a recomputation. A fresh random UUID always differs from the
        // last one, so the combined list is rebuilt even when no other input changed. A null key
        // is never in the list and triggers nothing.
        listOf(2132018234, 2132018224).map { getString(it) }
            .let { if (key in it) refreshKey.value = UUID.randomUUID() }
    }

    /**
     * Produces exactly one result per input, in input order. Failures become
     * SavedLocationResult(null) instead of being dropped.
     */
    suspend fun mapLocations(
        results: List<TaskResult>
    ) {
        val mappedLocations = results.map { result ->
            when (result) {
                is SuccessResult -> {
                    val point = result.point
                    val lat = point.latitude
                    // Bounds are inclusive: 90.0 passes, 90.5 throws. A throw aborts the whole
                    // batch, so no event is sent.
                    require(lat in -90.0..90.0) { "Latitude ($lat) has to be between -90.0 and 90.0" }

                    val lon = point.longitude
                    require(lon in -180.0..180.0) { "Longitude ($lon) has to be between -180.0 and 180.0" }
                    // Points without a time are stamped with the current time.
                    val timeMillis = (point.time ?: Timestamp.now()).toEpochMillis()
                    val location = Location("").apply {
                        this.latitude = lat
                        this.longitude = lon
                        time = timeMillis
                    }
                    val converted = LocationFactory.fromAndroidLocation(location, LocationSource.GPS)
                    // Null when the point has no accuracy.
                    val accuracy = point.accuracy?.let { ValueWithAccuracy(it.toDouble(), null) }
                    SavedLocationResult(
                        LocationConversions.toSavedLocation(
                            AppFunctions.applySettings(
                                converted.copy(accuracy = accuracy),
                                localStorage.displaySettings()
                            ),
                            LocationDataParams(point.name, 30)
                        )
                    )
                }
                is RecordResult -> {
                    // A new id is drawn on every call, so mapping the same record twice yields two
                    // different ids.
                    val uuid = UUID.randomUUID().toString()
                    SavedLocationResult(
                        LocationConverter.fromRecord(
                            locationRecord = result.record,
                            id = uuid
                        )
                    )
                }

                is FailureResult -> SavedLocationResult(null)
            }
        }

        // The whole batch is emitted as a single event.
        send(_events, mappedLocations)
    }
}
