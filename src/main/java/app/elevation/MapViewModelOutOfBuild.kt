package app.elevation

// First-commit lines of MapViewModel.kt that the built screen does not use (their classes are not in the
// tree: point selection, footer and legend, own location requests, memory callbacks, map
// helper and controls), kept as they stood; not built.
import androidx.lifecycle.coroutineScope
import applifecycle.AppLifecycleListener
import callbacks.CallbackRegistry
import com.google.android.gms.maps.model.LatLng
import geo.DistanceFormatter
import geo.ElevationTile
import geo.GeoLocation
import geo.PlaceInfo
import geo.Tile
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import locationreader.LocationState
import locationupdates.LocationUpdates
import map.LoadState
import map.MapType
import map.RouteSelection
import app.host.MapControllerHolder
import measure.MeasureBuffer
import prefs.PrefsHolder
import units.UnitSettings
import units.UnitSystem
    LocationListener, SettingsListener, AppLifecycleListener {
    private val headingFormatter: MapControllerHolder
    private val locationReaderManager: LocationReaderManager
    private val locationUpdates: LocationUpdates
    private val prefsHolder: PrefsHolder
    private val loadingKeys: MutableStateFlow<Set<String>>
    private val currentLocation: MutableStateFlow<GeoLocation?>
    private val unitSystem: MutableStateFlow<UnitSystem>
    private val distanceFormatter: MutableStateFlow<DistanceFormatter>
    override val loadError: MutableStateFlow<Throwable?>
    private val loadedTiles: MutableStateFlow<Map<String, ElevationTile>>
    override val distanceFraction: StateFlow<Double>
    override val orientation: MutableStateFlow<Int>
    override val autoRotate: MutableStateFlow<Boolean>
    override val mapType: MutableStateFlow<MapType>
    private val selectedPoint: MutableStateFlow<RouteSelection?>
    override val canShowSelection: StateFlow<Boolean>
    override val selectedPlace: StateFlow<PlaceInfo?>
    override val viewport: StateFlow<MapViewport?>
    override val status: StateFlow<MapStatus>
    override val visibleTiles: StateFlow<List<Tile>>
    override val displayState: StateFlow<ElevationDisplay>
    override val hasInitialLocation: StateFlow<Boolean>
    override val legend: StateFlow<ElevationLegend>
        headingFormatter = MapControllerHolder(2)
        locationReaderManager = requireNotNull(LocationReaderManager.instance)
        locationUpdates = LocationUpdates(1)
        prefsHolder = PrefsHolder(1)
        currentLocation = MutableStateFlow(locationReaderManager.state.location)
            latLng ?: location?.latLng
        val preferences = prefsHolder.preferences
        lowMemoryTime = MutableStateFlow(appLifecycleTracker.lowMemoryTime())
        selectedPoint = MutableStateFlow(null)
        canShowSelection = combineStates(viewModelScope, isLoading, selectedPoint) { loading, selection ->
            !loading && selection != null
        }
        selectedPlace = mapState(viewModelScope, selectedPoint) { it?.place }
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
        legend = combineStates(viewModelScope, loadState, unitSystem) { state, units ->
            ElevationLegend(state, units)
    override fun toggleMapType() {
        prefsHolder.preferences.edit {
    override fun retryLoading() {
    override fun selectPoint(point: MapPoint) {
        launchSafely {
            selectedPoint.value = resolveSelection(point)
        }
    override fun setAutoRotate(enabled: Boolean) {
        prefsHolder.preferences.edit {
    override fun setDistanceFraction(fraction: Double) {
        val newDistance = fractionToDistance(fraction)
    override fun setOrientation(degrees: Int) {
            // After a failed load, only a forced call (retryLoading) starts a new batch. Passive
                    var missing = (tiles.map { it.key() }.toSet() - loadedTiles.value.keys).toList()
                    launchSafely {
    override fun onLocationChanged(location: GeoLocation) {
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
    override fun onResume() {
        viewModelScope.launch {
            refreshLocation()
        }
    override fun onLowMemory() {
    override fun onPause() {
        val locationUpdates = this.locationUpdates
        // Updates are removed only while requesting, and the flag is reset so a second pause does
        // nothing.
        if (locationUpdates.isRequesting) {
            locationUpdates.client.removeLocationUpdates(locationUpdates.callback)
            locationUpdates.isRequesting = false
        }
        prefsHolder.preferences.edit {
        prefsHolder.preferences.edit {
    override fun onStart() {
        // A weak reference keeps LocationUpdates from holding this view model alive.
        locationUpdates.listener = WeakReference(this)
        locationReaderManager.addListener(this)
        unitSettings.listeners.add(this)
        val memoryCallbacks = appLifecycleTracker.memoryCallbacks
        memoryCallbacks.listeners.add(this)
        memoryCallbacks.register()
        locationReaderManager.permissions.observers.items.add(this)
            observeUpdates()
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
    override fun formatDistance(fraction: Double): String =
        distanceFormatter.value.format(fractionToDistance(fraction), true)
    override fun formatHeading(degrees: Int): String {
