package app.elevation

import androidx.core.content.edit
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.viewModelScope
import applifecycle.AppLifecycleListener
import app.lifecycle2.AppLifecycleTracker
import callbacks.CallbackRegistry
import com.google.android.gms.maps.model.LatLng
import flowutils.combineStates
import flowutils.combineThreeStates
import flowutils.mapState
import geo.DistanceFormatter
import geo.ElevationTile
import geo.GeoLocation
import geo.PlaceInfo
import geo.Tile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import app.location.reader.LocationListener
import app.location.reader.LocationReaderManager
import locationreader.LocationState
import locationupdates.LocationUpdates
import map.LoadState
import map.MapType
import map.RouteSelection
import app.host.MapControllerHolder
import measure.MeasureBuffer
import app.billing.util.FlexibleOperator
import prefs.PrefsHolder
import settings.SettingsListener
import units.UnitSettings
import units.UnitSystem

public class MapViewModel(stateHandle: SavedStateHandle) : ElevationUiState(),
    LocationListener, SettingsListener, AppLifecycleListener {

    private val distanceRange: ClosedFloatingPointRange<Double> = 100.0..10000.0

    private val maxDetailDistance: Double = 1000.0

    private val maxConcurrentLoads: Int = 4

    private val measureBuffer: MeasureBuffer
    private val headingFormatter: MapControllerHolder
    private val locationReaderManager: LocationReaderManager
    private val locationUpdates: LocationUpdates
    private val prefsHolder: PrefsHolder
    private val unitSettings: UnitSettings
    private val flexibleOperator: FlexibleOperator
    private val appLifecycleTracker: AppLifecycleTracker
    private val loadingKeys: MutableStateFlow<Set<String>>
    private val currentLocation: MutableStateFlow<GeoLocation?>
    private val detailedTilesEnabled: MutableStateFlow<Boolean>
    private val unitSystem: MutableStateFlow<UnitSystem>
    private val distanceFormatter: MutableStateFlow<DistanceFormatter>
    override val loadError: MutableStateFlow<Throwable?>
    private val loadedTiles: MutableStateFlow<Map<String, ElevationTile>>
    private val distance: MutableStateFlow<Double>
    override val distanceFraction: StateFlow<Double>
    private val lowMemoryTime: MutableStateFlow<Instant?>
    private val hadLowMemory: StateFlow<Boolean>
    private val heading: MutableStateFlow<Int?>
    override val orientation: MutableStateFlow<Int>
    override val autoRotate: MutableStateFlow<Boolean>
    override val mapType: MutableStateFlow<MapType>
    private val selectedPoint: MutableStateFlow<RouteSelection?>
    override val canShowSelection: StateFlow<Boolean>
    override val selectedPlace: StateFlow<PlaceInfo?>
    override val viewport: StateFlow<MapViewport?>
    override val status: StateFlow<MapStatus>
    override val visibleTiles: StateFlow<List<Tile>>
    private val loadState: StateFlow<LoadState>
    override val displayState: StateFlow<ElevationDisplay>
    override val hasInitialLocation: StateFlow<Boolean>
    override val legend: StateFlow<ElevationLegend>

    init {
        measureBuffer = MeasureBuffer(5)
        headingFormatter = MapControllerHolder(2)
        locationReaderManager = requireNotNull(LocationReaderManager.instance)
        locationUpdates = LocationUpdates(1)
        prefsHolder = PrefsHolder(1)
        unitSettings = UnitSettings.instance
        flexibleOperator = requireNotNull(FlexibleOperator.instance)
        appLifecycleTracker = requireNotNull(AppLifecycleTracker.instance)
        loadingKeys = MutableStateFlow(emptySet())
        val initialLatLng = MutableStateFlow(stateHandle.get<LatLng>("latLng"))
        currentLocation = MutableStateFlow(locationReaderManager.state.location)
        // A position passed in through the saved state takes precedence over the live location.
        val center = combineStates(viewModelScope, initialLatLng, currentLocation) { latLng, location ->
            latLng ?: location?.latLng
        }
        detailedTilesEnabled = MutableStateFlow(flexibleOperator.isEnabled())
        unitSystem = MutableStateFlow(unitSettings.unitSystem)
        distanceFormatter = MutableStateFlow(unitSettings.formatter)
        loadError = MutableStateFlow(null)
        loadedTiles = MutableStateFlow(emptyMap())
        val preferences = prefsHolder.preferences
        distance = MutableStateFlow(
            preferences.getFloat("distance", 0.0f).toDouble().takeIf { it > 0.0 } ?: 500.0
        )
        // This maps distance linearly onto 0..1 over the range. For example, 500 gives (500 - 100)
        // / 9900 ≈ 0.0404.
        distanceFraction = mapState(viewModelScope, distance) {
            (it - distanceRange.start) / (distanceRange.endInclusive - distanceRange.start)
        }
        lowMemoryTime = MutableStateFlow(appLifecycleTracker.lowMemoryTime())
        hadLowMemory = mapState(viewModelScope, lowMemoryTime) { it != null }
        heading = MutableStateFlow(null)
        // A missing or negative stored orientation becomes 0.
        orientation = MutableStateFlow(preferences.getInt("orientation", -1).takeIf { it >= 0 } ?: 0)
        // contains() tells an unset value apart from a stored false, so auto-rotate defaults to on
        // only when it was never set.
        val savedAutoRotate = if (preferences.contains("autoRotate")) {
            preferences.getBoolean("autoRotate", false)
        } else {
            null
        }
        autoRotate = MutableStateFlow(savedAutoRotate ?: true)
        mapType = MutableStateFlow(
            MapType.entries.getOrNull(preferences.getInt("mapType", -1)) ?: MapType.Satellite
        )
        selectedPoint = MutableStateFlow(null)
        canShowSelection = combineStates(viewModelScope, isLoading, selectedPoint) { loading, selection ->
            !loading && selection != null
        }
        selectedPlace = mapState(viewModelScope, selectedPoint) { it?.place }
        val bearing = combineThreeStates(viewModelScope, heading, orientation, autoRotate) { heading, orientation, autoRotate ->
            if (autoRotate) heading ?: orientation else orientation
        }
        viewport = combineThreeStates(viewModelScope, center, distance, bearing) { center, distance, bearing ->
            center?.let { MapViewport(it, distance, bearing) }
        }
        val useDetailedTiles = combineStates(viewModelScope, distance, detailedTilesEnabled) { distance, enabled ->
            enabled && distance <= maxDetailDistance
        }
        status = combineThreeStates(viewModelScope, useDetailedTiles, loadError, isLoading) { detailed, error, loading ->
            MapStatus(detailed, error, loading)
        }
        visibleTiles = mapState(viewModelScope, viewport) { it?.tiles().orEmpty() }
        loadState = combineThreeStates(viewModelScope, visibleTiles, loadedTiles, useDetailedTiles) { tiles, loaded, detailed ->
            LoadState(tiles, loaded, detailed)
        }
        val displayTransform = { state: LoadState, distance: Double, units: UnitSystem, formatter: DistanceFormatter ->
            ElevationDisplay(state, distance, units, formatter)
        }
        // combine has no current value of its own, so the initial value is computed from the
        // current inputs. This way displayState matches them from the start.
        displayState = combine(loadState, distance, unitSystem, distanceFormatter) { state, distance, units, formatter ->
            displayTransform(state, distance, units, formatter)
        }.stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            displayTransform(loadState.value, distance.value, unitSystem.value, distanceFormatter.value),
        )
        hasInitialLocation = mapState(viewModelScope, initialLatLng) { it != null }
        legend = combineStates(viewModelScope, loadState, unitSystem) { state, units ->
            ElevationLegend(state, units)
        }
    }

    override fun toggleMapType() {
        val next = mapType.updateAndGet { current ->
            when (current) {
                MapType.Normal -> MapType.Satellite
                MapType.Satellite -> MapType.Terrain
                MapType.Terrain -> MapType.Hybrid
                MapType.Hybrid -> MapType.Normal
            }
        }
        prefsHolder.preferences.edit {
            putInt("mapType", MapType.entries.indexOf(next))
        }
    }

    override fun retryLoading() {
        loadMissingTiles(true)
    }

    override fun selectPoint(point: MapPoint) {
        launchSafely {
            selectedPoint.value = resolveSelection(point)
        }
    }

    override fun setAutoRotate(enabled: Boolean) {
        autoRotate.update { enabled }
        prefsHolder.preferences.edit {
            putBoolean("autoRotate", enabled)
        }
    }

    override fun setDistanceFraction(fraction: Double) {
        val newDistance = fractionToDistance(fraction)
        if (newDistance != distance.value) {
            distance.value = newDistance
        }
    }

    override fun setOrientation(degrees: Int) {
        orientation.value = degrees
    }

    fun clearTilesIfLowMemory() {
        // Tiles are dropped only after a low-memory signal and while offline.
        if (hadLowMemory.value && !isOnline.value) {
            loadedTiles.value = emptyMap()
        }
    }

    fun fractionToDistance(fraction: Double): Double {
        val clamped = fraction.coerceIn(0.0, 1.0)
        val low = distanceRange.start
        val high = distanceRange.endInclusive
        // This is the inverse of distanceFraction. For example, 0.5 gives 9900 * 0.5 + 100 = 5050.
        // Fractions outside 0..1 are clamped first, so the result stays within 100..10000.
        return (high - low) * clamped + low
    }

    // Starts loading the visible tiles that are not loaded yet, at most maxConcurrentLoads in total.
    fun loadMissingTiles(force: Boolean) {
        val tiles = visibleTiles.value
        // Only one batch runs at a time. While loadingKeys is non-empty, every call returns
        // without doing anything.
        if (loadingKeys.value.isEmpty() && tiles.isNotEmpty()) {
            // After a failed load, only a forced call (retryLoading) starts a new batch. Passive
            // triggers such as onResume do not.
            if (loadError.value == null || force) {
                // The limit counts tiles already loaded, not tiles in flight. Once four tiles are
                // loaded, nothing more is requested.
                if (loadedTiles.value.size < maxConcurrentLoads && isOnline.value) {
                    var missing = (tiles.map { it.key() }.toSet() - loadedTiles.value.keys).toList()
                    if (loadedTiles.value.size + missing.size > maxConcurrentLoads) {
                        // The batch is cut so the loaded count never passes the limit. For
                        // example, with 1 tile loaded and 5 missing, only the first 3 missing keys
                        // are requested.
                        missing = missing.subList(0, maxConcurrentLoads - loadedTiles.value.size)
                    }
                    if (missing.isEmpty()) {
                        return
                    }
                    // This must be read before the error is cleared on the next line, or every
                    // load would look like a first attempt.
                    val isRetry = loadError.value != null
                    loadError.value = null
                    // Keys are marked as loading before the coroutine starts, so calls made in the
                    // meantime return early at the first check.
                    loadingKeys.value = missing.toSet()
                    launchSafely {
                        loadTiles(missing, isRetry)
                    }
                }
            }
        }
    }

    override fun onSettingsChanged() {
        detailedTilesEnabled.value = flexibleOperator.isEnabled()
    }

    override fun onLocationChanged(location: GeoLocation) {
        currentLocation.value = location
    }

    override fun onClose() {
        // Listeners are detached first. The selection is saved on the lifecycle tracker's scope,
        // so the save is not tied to viewModelScope.
        onStop()
        val selection = selectedPoint.value
        if (selection != null) {
            val tracker = requireNotNull(AppLifecycleTracker.instance)
            tracker.lifecycle.coroutineScope.launch {
                saveSelection(selection)
            }
        }
    }

    override fun onStateChanged(state: LocationState) {
        // State changes of the location reader are not used here.
    }

    override fun onResume() {
        viewModelScope.launch {
            refreshLocation()
        }
        // This call is not forced, so a pending load error keeps it from loading.
        if (loadState.value.needsLoading) {
            loadMissingTiles(false)
        }
    }

    override fun onLowMemory() {
        lowMemoryTime.value = Clock.System.now()
        clearTilesIfLowMemory()
    }

    override fun onPause() {
        val locationUpdates = this.locationUpdates
        // Updates are removed only while requesting, and the flag is reset so a second pause does
        // nothing.
        if (locationUpdates.isRequesting) {
            locationUpdates.client.removeLocationUpdates(locationUpdates.callback)
            locationUpdates.isRequesting = false
        }
        prefsHolder.preferences.edit {
            putFloat("distance", distance.value.toFloat())
        }
        prefsHolder.preferences.edit {
            putInt("orientation", orientation.value)
        }
        clearTilesIfLowMemory()
    }

    override fun onStart() {
        // A weak reference keeps LocationUpdates from holding this view model alive.
        locationUpdates.listener = WeakReference(this)
        locationReaderManager.addListener(this)
        unitSettings.listeners.add(this)
        flexibleOperator.addListener(this)
        val memoryCallbacks = appLifecycleTracker.memoryCallbacks
        memoryCallbacks.listeners.add(this)
        memoryCallbacks.register()
        locationReaderManager.permissions.observers.items.add(this)
        viewModelScope.launch {
            observeUpdates()
        }
    }

    override fun onStop() {
        locationUpdates.listener = WeakReference(null)
        locationReaderManager.removeListener(this)
        unitSettings.listeners.remove(this)
        requireNotNull(CallbackRegistry.instance).listeners.add(this)
        appLifecycleTracker.memoryCallbacks.listeners.remove(this)
        locationReaderManager.permissions.observers.items.remove(this)
    }

    override fun openSelectedPlace() {
        val selection = selectedPoint.value
        if (selection != null) {
            val place = selection.place
            if (place != null) {
                launchSafely {
                    openPlace(place)
                }
            }
        }
    }

    override fun formatDistance(fraction: Double): String =
        distanceFormatter.value.format(fractionToDistance(fraction), true)

    override fun formatHeading(degrees: Int): String {
        // The compass's eight points (MeasureBuffer(4)): each covers a 45° sector around its
        // point, e.g. 90 gives "90° E" and 338 gives "338° N".
        val direction = with(app.format.MeasureBuffer(4)) { degrees.toDirection() }
        return "$degrees\u00b0 $direction"
    }
}
