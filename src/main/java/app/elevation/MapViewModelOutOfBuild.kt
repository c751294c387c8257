package app.elevation

// First-commit lines of MapViewModel.kt that stand nowhere in the built view model, not even
// changed (their classes are not in the tree: point selection, footer and legend, own location
// requests, memory callbacks, the heading formatter), kept as they stood; not built.
import androidx.lifecycle.coroutineScope
import callbacks.CallbackRegistry
import geo.PlaceInfo
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import locationupdates.LocationUpdates
import map.RouteSelection
import app.host.MapControllerHolder
    private val headingFormatter: MapControllerHolder
    private val locationUpdates: LocationUpdates
    private val selectedPoint: MutableStateFlow<RouteSelection?>
    override val canShowSelection: StateFlow<Boolean>
    override val selectedPlace: StateFlow<PlaceInfo?>
    override val displayState: StateFlow<ElevationDisplay>
    override val legend: StateFlow<ElevationLegend>
        headingFormatter = MapControllerHolder(2)
        locationUpdates = LocationUpdates(1)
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
    override fun selectPoint(point: MapPoint) {
        launchSafely {
            selectedPoint.value = resolveSelection(point)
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
        val locationUpdates = this.locationUpdates
        // Updates are removed only while requesting, and the flag is reset so a second pause does
        // nothing.
        if (locationUpdates.isRequesting) {
            locationUpdates.client.removeLocationUpdates(locationUpdates.callback)
            locationUpdates.isRequesting = false
        }
        // A weak reference keeps LocationUpdates from holding this view model alive.
        locationUpdates.listener = WeakReference(this)
        unitSettings.listeners.add(this)
        val memoryCallbacks = appLifecycleTracker.memoryCallbacks
        memoryCallbacks.listeners.add(this)
        memoryCallbacks.register()
        locationReaderManager.permissions.observers.items.add(this)
        locationUpdates.listener = WeakReference(null)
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
