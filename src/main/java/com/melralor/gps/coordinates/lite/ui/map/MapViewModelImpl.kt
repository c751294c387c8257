package com.melralor.gps.coordinates.lite.ui.map

import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.os.Bundle
import androidx.annotation.Keep
import androidx.core.content.edit
import androidx.lifecycle.viewModelScope
import com.melralor.gps.coordinates.lite.R
import app.core4.FragmentStore
import dagger.hilt.android.lifecycle.HiltViewModel
import data.DataChangeListener
import sync.DataManager
import dialog.PhotoManager
import app.filter.store.FilterChangeListener
import app.filter.store.FilterObserver
import app.location.LatLng2
import app.location.LatLngString
import app.location.LocationData
import gps.BaseLocationSource
import gps.State
import app.session.data.TaggedDelegate
import helpers.createLocationData
import app.intent.GpsExportService
import app.intent.ShareIntents
import java.io.File
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import app.location4.LocationData2
import app.location4.LocationDataParams
import app.location4.NewLocationData
import mapscreen.AppEvent
import mapscreen.EventAccumulator
import app.map.handlers.MainViewModel
import app.files.AppSettings
import app.files.FileStorage
import tools.LocationUtils
import util.combineThreeFlows
import util.combineTwoFlows

@HiltViewModel
@Keep
class MapViewModelImpl @Inject constructor(
    val dataManager: DataManager,
    val intentGenerator: ShareIntents,
    val sourceProvider: GpsExportService,
    val localStorage: AppSettings,
    val fileManager: FileStorage,
    val locationManager: BaseLocationSource,
    val dispatcher: FragmentStore,
    val photoDialog: PhotoManager,
    val billingClient: LocationUtils,
    val favoritesSource: FilterChangeListener,
    val preferences: SharedPreferences
) : MainViewModel(), TaggedDelegate, DataChangeListener, FilterObserver, OnSharedPreferenceChangeListener {

    /**
     * A new random id is only a signal: changing it makes locationDetails recompute with the
     * current settings.
     */
    private val refreshId = MutableStateFlow(UUID.randomUUID())
    private val photoPromptShown = MutableStateFlow(false)
    private val eventFlow = MutableSharedFlow<AppEvent>()
    private val favoriteIds = MutableStateFlow<Set<String>>(favoritesSource.filters)
    /**
     * Both flows start from the same fix. Later, currentLocation only follows larger moves, while
     * lastLocation follows every update.
     */
    private val lastLocation = MutableStateFlow<LocationData?>(locationManager.state.location)
    private val currentLocation = MutableStateFlow<LocationData?>(locationManager.state.location)
    private val locationData = MutableStateFlow<LocationData2?>(null)
    private val commandFlow = MutableSharedFlow<EventAccumulator>()
    private val locationInput = MutableStateFlow<String?>(null)

    private val uiState = viewModelScope.combineTwoFlows(
        viewModelScope.combineThreeFlows(
            locationInput,
            currentLocation,
            favoriteIds
        ) { coordinateText, location, favorites ->

            val latLng = try {
                // Null text gives a null latLng. Unparseable text also gives null instead of
                // failing the combined flow. The GPS coordinate goes to the parser as a reference.
                coordinateText?.let { input ->
                    CoordinateUtils.getLatLng(input, location?.coordinate)
                }
            } catch (_: Exception) {
                null
            }

            MapLocationState(
                latLng = latLng,
                gpsLatLng = location?.coordinate?.latLng,
                favorites = favorites
            )
        },
        this.locationData
    ) { location, data ->
        EventAccumulator.Data(
            latLng = location.latLng,
            locationData = data,
            favoriteIds = location.favorites,
            gpsPosition = location.gpsLatLng
        )
    }

    // Recomputed when the last location, the selected location or the refresh id changes.
    private val locationDetails = viewModelScope.combineThreeFlows(
        lastLocation,
        this.locationData,
        refreshId
    ) { location, data, _ ->
        data ?: location?.let { createLocationData(it, localStorage.get()) }
    }

    /**
     * Starts from the persisted choice, and is off when nothing is saved.
     */
    private val mapLayerEnabled: MutableStateFlow<Boolean> = MutableStateFlow(
        localStorage.get(R.string.key_map_layer, false)
    )

    override fun getCommands(): SharedFlow<EventAccumulator> = commandFlow

    override fun getUiState() = uiState

    override fun getLocationDetails() = locationDetails

    override fun getEvents(): SharedFlow<AppEvent> {
        return eventFlow
    }

    override fun getFavoriteIds(): StateFlow<Set<String>> {
        return favoriteIds
    }

    override fun getMapLayerEnabled(): StateFlow<Boolean> {
        return mapLayerEnabled
    }

    override fun savePhoto(file: File, id: Long?, locationData: LocationData2) {
        runTask {
            photoDialog.savePhoto(file, id, locationData)
        }
    }

    override fun updateLocationParams(locationData: LocationData2, params: LocationDataParams) {
        runTask {
            photoDialog.updateLocationParams(locationData, params)
        }
    }

    override fun loadAddress(addressString: String) {
        runTask {
            dataManager.loadAddress(addressString)
        }
    }

    override fun loadPlace(place: LatLng2) {
        runTask {
            bookmarkCoordinates.state(
                dispatcher,
                emptyList(),
                intentGenerator,  place
            )
        }
    }

    override fun loadLatLng(latLngString: LatLngString) {
        runTask {
            locationManager.loadLatLng(latLngString)
        }
    }

    override fun setLocationData(locationData: LocationData2) {
        this.locationData.value = locationData
    }

    override fun addLocation(locationData: NewLocationData) {
        runTask {
            photoDialog.addLocation(locationData)
        }
    }

    override fun toggleMapLayer() {
        // The flip and the read happen as one step, so the saved value matches the emitted one.
        val enabled = mapLayerEnabled.updateAndGet { !it }
        localStorage.saveTo(R.string.key_map_layer, enabled)
    }

    fun maybeShowPhotoPrompt() {
        val currentLocation = lastLocation.value ?: return
        // The prompt is shown at most once per view model, and only once a location exists. The
        // flag is set before launching, so a repeated call cannot queue a second event.
        if (!photoPromptShown.value) {
            photoPromptShown.value = true
            viewModelScope.launch {
                // The shared flow has no replay or buffer. If nothing is collecting, the event is
                // dropped, and the flag stays set.
                eventFlow.emit(AppEvent.ShowPhotoPrompt(currentLocation))
            }
        }
    }

    override fun onFavoritesChanged() {
        favoriteIds.value = favoritesSource.filters
    }

    override fun refresh() {
        runTask {
            dataManager.start()
        }
    }

    override fun onLocationChanged(location: LocationData) {

        val current = currentLocation.value

        // Moves of 50 or less, as measured by distanceTo, do not replace currentLocation, so small
        // jitter does not rebuild uiState.
        if (current == null || current.coordinate.latLng.distanceTo(location.coordinate.latLng) > 50
        ) {
            currentLocation.value = location
        }

        lastLocation.value = location

        // An explicitly selected location is never overwritten by GPS updates.
        if (locationData.value == null) {

            locationData.value = createLocationData(location, localStorage.get())
        }

        maybeShowPhotoPrompt()
    }

    override fun onStateChanged(state: State) = Unit

    override fun onLocationReady() {
        maybeShowPhotoPrompt()
    }

    override fun onStart() {
        // Every listener added here is removed in onStop, so updates arrive only between start and
        // stop.
        locationManager.addOnChangeListener(this)
        dataManager.addOnChangeListener(this)
        favoritesSource.addOnChangeListener(this)
        preferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onRetry() {
        runTask {
            dataManager.start()
        }
    }

    override fun onStop() {
        locationManager.removeOnChangeListener(this)
        dataManager.removeOnChangeListener(this)
        favoritesSource.removeOnChangeListener(this)
        preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Restore priority: existing data, then saved location data, then a saved point resolved
     * through loadPlace, then the current fix, else null.
     */
    override fun restoreState(savedInstance: Bundle) {

        if (this.locationData.value != null) {
            return
        }

        // A missing entry or one of another type counts as absent.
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
        val location = locationManager.state.location

        this.locationData.value = if (location != null) {
            createLocationData(location, localStorage.get())
        } else {
            null
        }
    }

    override fun clearFavorites() {
        favoritesSource.filters = emptySet()
    }

    override fun selectSavedLocation(savedLocation: NewLocationData) {
        runTask {
            // Stored info is cleared and the new location written before it becomes the selected
            // one.
            dataManager.clearLocationInfo()

            preferences.edit {
                LocationInfo.save(
                    savedLocation.longitude,
                    savedLocation.latitude,
                    savedLocation.address,
                    savedLocation.url
                )
            }

            setLocationData(savedLocation)
        }
    }

    override fun reorderLocation(locationData: NewLocationData, index: Int) {
        runTask {
            locationData.index = index
            recordingExtension.add(locationData)
        }
    }

    /**
     * The key can be null when preferences are cleared; null matches no key, so no refresh
     * happens.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        val keys = listOf(
            R.string.key_locale,
            R.string.key_use_currency).map {
            getString(it)
        }

        // Locale or currency changes alter the derived details, so a new id forces locationDetails
        // to rebuild.
        if (key in keys.toSet()) {
            refreshId.value = UUID.randomUUID()
        }
    }
}
