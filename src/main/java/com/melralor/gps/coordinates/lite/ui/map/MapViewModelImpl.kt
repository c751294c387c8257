/*
 * Holds the map screen's state as flows: the current and last fix, the shown place, the saved
 * places, the favourite filters and the map-layer flag. It combines these into the marker
 * commands, the UI state and the formatted location details that the fragment collects. Between
 * onShow and onHide it listens to the location reader, the data manager, the filter source and
 * shared preferences, and those callbacks push new values into the flows. Fragment actions go
 * through runTask, a fire-and-forget launch in viewModelScope, and each action delegates to a
 * handler coroutine that receives this view model.
 */
package com.melralor.gps.coordinates.lite.ui.map

import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.os.Bundle
import androidx.annotation.Keep
import androidx.lifecycle.viewModelScope
import com.melralor.gps.coordinates.lite.R
import app.core4.FragmentStore
import dagger.hilt.android.lifecycle.HiltViewModel
import data.DataListener
import sync.DataManager
import app.filter.FilterItem
import app.filter.store.FilterChangeListener
import app.filter.store.FilterObserver
import app.location.LatLng2
import app.location.LatLngString
import app.location.LocationData
import app.location.reader.LocationListener as DataChangeListener
import app.location.reader.LocationReaderManager
import app.location.reader.ServiceState as State
import app.map.handlers.MapLoadCoroutine
import app.map.handlers.ProcessResultCoroutine
import app.location4.SavedLocationData
import app.map.handlers.ExportFileCoroutine
import app.map.handlers.SaveRecordCoroutine
import app.map.handlers.ShareFilesCoroutine
import app.intent.GpsExportService
import app.intent.ShareIntents
import helpers.createLocationData
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import app.location4.DrawResultWithLocation
import app.location4.LocationData2
import app.location4.LocationDataParams
import mapscreen.EventAccumulator
import app.map.handlers.MainViewModel
import app.map.handlers.MapFilterLambda
import locationutils.LocationUtils
import app.files.AppSettings
import app.ui.util.combineThreeFlows
import app.ui.util.combineTwoFlows
import maps.AddressSource
import dialog.PhotoManager
import java.io.File

@HiltViewModel
@Keep
class MapViewModelImpl @Inject constructor(
    val dataManager: DataManager,
    val intentGenerator: ShareIntents,
    val sourceProvider: GpsExportService,
    val addressSource: AddressSource,
    val localStorage: AppSettings,
    val locationManager: LocationReaderManager,
    val dispatcher: FragmentStore,
    val photoDialog: PhotoManager,
    val favoritesSource: FilterChangeListener,
    val locationUtils: LocationUtils,
    val preferences: SharedPreferences
) : MainViewModel(), DataChangeListener, DataListener, FilterObserver, OnSharedPreferenceChangeListener {

    /**
     * Its value is never read; setting a new random UUID only forces locationDetails to recompute.
     */
    private val refreshId = MutableStateFlow(UUID.randomUUID())
    /**
     * With no replay and no buffer, an event emitted while nothing collects is dropped.
     */
    internal val eventFlow = MutableSharedFlow<DrawResultWithLocation>()
    /**
     * Seeded from the filter source and then refreshed only through onFiltersChanged.
     */
    private val favoriteIds = MutableStateFlow<Set<FilterItem>>(favoritesSource.filters)
    /**
     * Updated on every fix; it feeds the location details and the distance formatting.
     */
    private val lastLocation = MutableStateFlow<LocationData?>(locationManager.lastLocation)
    /**
     * Moves only when a fix lands more than 50 away (see onLocationChanged), so the filtered
     * places and the UI's GPS position change less often than lastLocation.
     */
    private val currentLocation = MutableStateFlow<LocationData?>(locationManager.lastLocation)
    /**
     * The shown place. It is null until a fix, a restore, a selection or a loaded place sets it.
     */
    internal val locationData = MutableStateFlow<LocationData2?>(null)
    /** The saved places, as the data manager last gave them. */
    private val savedPlaces = MutableStateFlow<List<SavedLocationData>>(emptyList())
    /** The saved places that pass the filters, by the current fix (MapFilterLambda kind 0). */
    private val filteredPlaces = combineThreeFlows(viewModelScope, savedPlaces, currentLocation, favoriteIds, MapFilterLambda(this, 0))

    /**
     * Merges the current fix and the filters into a MapLocationState, then adds the shown place,
     * giving the fragment one EventAccumulator.Data per change of any of the three.
     */
    private val uiState = combineTwoFlows(viewModelScope,
        combineTwoFlows(viewModelScope,
            currentLocation,
            favoriteIds
        ) { location, favorites ->
            MapLocationState(
                gpsLatLng = location?.coordinate?.latLng,
                favorites = favorites
            )
        },
        this.locationData
    ) { location, data ->
        EventAccumulator.Data(
            locationData = data,
            favoriteIds = location.favorites,
            gpsPosition = location.gpsLatLng
        )
    }

    // The shown place stands for the stored one of its id (a saved copy differs from the row), so
    // that one is dropped from the list: one marker per stored place.
    private val commandFlow = combineTwoFlows(viewModelScope, filteredPlaces, this.locationData) { places, data ->
        (places as List<SavedLocationData>).filter { (data as? SavedLocationData)?.id != it.id } to data
    }

    // Recomputed when the last location, the selected location or the refresh id changes.
    private val locationDetails = combineThreeFlows(viewModelScope,
        lastLocation,
        this.locationData,
        refreshId
    ) { location, data, _ ->
        data ?: location?.let { createLocationData(it, localStorage.getFilter()) }
    }

    /**
     * This is null when there is neither a shown place nor a fix; otherwise it is the details with
     * distances formatted against the last fix.
     */
    override val locationFlow = combineTwoFlows(viewModelScope, locationDetails, lastLocation) { data, location ->
        data?.let { dispatcher.formatDistance(it, location) }
    }

    /**
     * Read once from storage at creation; toggleMapLayer keeps the flow and storage in step.
     */
    private val mapLayerEnabled: MutableStateFlow<Boolean> = MutableStateFlow(
        localStorage.get(R.string.key_map_layer, false)
    )

    /**
     * The same flow as getMapLayerEnabled, exposed under the base class's name.
     */
    override val flagHolder: StateFlow<Boolean> = mapLayerEnabled

    override fun getCommands() = commandFlow

    override fun getUiState() = uiState

    override fun getEvents(): SharedFlow<DrawResultWithLocation> {
        return eventFlow
    }

    override fun getFavoriteIds(): StateFlow<Set<FilterItem>> {
        return favoriteIds
    }

    override fun getMapLayerEnabled(): StateFlow<Boolean> {
        return mapLayerEnabled
    }

    /**
     * The photo is handled asynchronously; this call returns before ExportFileCoroutine finishes.
     */
    override fun savePhoto(file: File, id: Long?, locationData: LocationData2) {
        runTask {
            ExportFileCoroutine(this@MapViewModelImpl, file, id, locationData)()
        }
    }

    override fun updateLocationParams(locationData: LocationData2, params: LocationDataParams) {
        runTask {
            SaveRecordCoroutine(locationData, params, this@MapViewModelImpl)()
        }
    }

    /**
     * A found address goes on to loadPlace, which launches a second task; a failure posts the
     * address-not-found message with the error.
     */
    override fun loadAddress(addressString: String) {
        runTask {
            addressSource.loadAddress(addressString)
                .onSuccess { loadPlace(it) }
                .onFailure { postError(getString(R.string.address_not_found), it) }
        }
    }

    override fun loadPlace(place: LatLng2) {
        runTask {
            ProcessResultCoroutine(this@MapViewModelImpl, place)()
        }
    }

    /** A typed point that no format reads is refused with a message. */
    override fun loadLatLng(latLngString: LatLngString) {
        latLngString.toLatLng()?.let { loadPlace(it) } ?: postMessage(getString(R.string.wrong_coordinates))
    }

    override fun shareFiles(savedLocation: SavedLocationData, format: Int) {
        runTask {
            ShareFilesCoroutine(this@MapViewModelImpl, savedLocation, format)()
        }
    }

    /**
     * Each launch is cancelled when the view model is cleared, and callers never wait for it.
     */
    private fun runTask(block: suspend () -> Unit) {
        viewModelScope.launch { block() }
    }

    override fun setLocationData(locationData: LocationData2) {
        this.locationData.value = locationData
    }

    override fun toggleMapLayer() {
        // The flag is flipped atomically, and the new value is the one saved; for example, false
        // becomes true and true is stored.
        val enabled = mapLayerEnabled.updateAndGet { !it }
        localStorage.saveTo(R.string.key_map_layer, enabled)
    }

    override fun onFiltersChanged() {
        // Pulls the whole set again rather than applying a delta.
        favoriteIds.value = favoritesSource.filters
    }

    /** The saved places are read again whenever the data manager reports a change. */
    override fun onDataChanged() {
        // Replaces the saved list, which flows through filteredPlaces into the commands.
        runTask {
            savedPlaces.value = dataManager.getAllItems()
        }
    }

    override fun onLocationChanged(location: LocationData) {

        val current = currentLocation.value

        // Threshold: with current at A, a fix 30 from A leaves currentLocation unchanged, while
        // one 60 away replaces it. The first fix always sets it.
        if (current == null || current.coordinate.latLng.distanceTo(location.coordinate.latLng) > 50
        ) {
            currentLocation.value = location
        }

        // Always updated, whatever the distance.
        lastLocation.value = location

        if (locationData.value == null) {

            // The first fix fills the shown place only when nothing else has set it.
            locationData.value = createLocationData(location, localStorage.getFilter())
        }
    }

    /**
     * Reader state changes are ignored.
     */
    override fun onStateChanged(state: State) = Unit

    override fun onShow() {
        // Every listener added here is removed in onHide, so updates arrive only between start and
        // stop.
        locationManager.addOnChangeListener(this)
        dataManager.addListener(this)
        favoritesSource.addOnChangeListener(this)
        preferences.registerOnSharedPreferenceChangeListener(this)
        // Reads the data and filters now, since changes made while hidden were not delivered.
        onDataChanged()
        onFiltersChanged()
    }

    override fun onHide() {
        locationManager.removeOnChangeListener(this)
        dataManager.removeListener(this)
        favoritesSource.removeOnChangeListener(this)
        preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Restores in priority order: a shown place already set wins, then a saved LocationData2, then
     * a saved point loaded through loadPlace, then the reader's last fix, and otherwise null.
     */
    override fun onRestoreState(savedInstance: Bundle) {

        if (this.locationData.value != null) {
            return
        }

        val locationData = savedInstance.get("locationData") as? LocationData2

        if (locationData != null) {
            this.setLocationData(locationData)
            return
        }
        val latLng = savedInstance.get("latLngKey") as? LatLng2

        if (latLng != null) {
            loadPlace(latLng)
            return
        }
        val location = locationManager.lastLocation

        this.locationData.value = if (location != null) {
            createLocationData(location, localStorage.getFilter())
        } else {
            null
        }
    }

    override fun clearFavorites() {
        // Does not clear favoriteIds directly; that flow changes only when the source calls
        // onFiltersChanged.
        favoritesSource.saveFilters(emptySet())
    }

    /**
     * Selecting a place only replaces the shown place; markers drop it through commandFlow.
     */
    override fun selectSavedLocation(savedLocation: LocationData2) {
        setLocationData(savedLocation)
    }

    /** Deletes the place; the screen then shows no place. */
    override fun deleteLocation(savedLocation: SavedLocationData) {
        runTask {
            MapLoadCoroutine(this@MapViewModelImpl, savedLocation)()
        }
    }

    /**
     * A change to the locale or currency key triggers a refresh of the formatted details; any
     * other key, or a null key, does nothing. The key list is rebuilt from resources on every
     * call.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        val keys = listOf(
            R.string.key_locale,
            R.string.key_use_currency).map {
            getString(it)
        }

        if (key in keys.toSet()) {
            refreshId.value = UUID.randomUUID()
        }
    }
}
