/*
 * Holds the state of a screen that draws an elevation profile along a line from a centre point,
 * kept as StateFlows built from a few mutable inputs. The centre is either a latLng saved in the
 * SavedStateHandle or the live location. It joins the distance and a bearing (live heading or
 * saved orientation) into viewport. The viewport's tiles drive loading, and its points plus the
 * loaded tiles give the chart data. Tiles load in batches of at most four, tracked by loadingKeys
 * and loadError. Batches start from the onStart collector, onResume or onRefresh. onStart/onStop
 * and onResume/onPause must come in pairs, since they register and remove listeners, sensors and
 * the collector.
 */
package app.elevation

import androidx.core.content.edit
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.download.DownloadProgressView
import app.elevation2.ElevationTileHolder
import app.lifecycle2.AppLifecycleTracker
import app.location.LatLng2 as LatLng
import app.location.LatLngTile
import app.location.LocationData
import elevation.ElevationChartData
import flowutils.combineStates
import flowutils.combineThreeStates
import flowutils.mapState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import app.location.reader.LocationListener
import app.location.reader.ServiceState
import app.location.reader.LocationReaderManager
import app.format.MeasureBuffer
import app.billing.util.FlexibleOperator
import settings.SettingsListener
import terrain.TerrainRadar as UnitSettings
import app.elevation2.ElevationTileCache
import app.location.updates.LocationUpdate
import app.location.updates.LocationUpdateListener
import app.model.DownloadRate
import app.progress.TileProgress
import app.ui.layout.OrientationTabMediator
import app.util.TileProgressModel
import app.util.formatShort
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

public class MapViewModel(stateHandle: SavedStateHandle) : ElevationUiState(),
    LocationListener, SettingsListener, LocationUpdateListener, TileProgressModel {

    /**
     * Bounds the slider maps onto: fraction 0 gives 100, fraction 1 gives 10000.
     */
    private val distanceRange: ClosedFloatingPointRange<Double> = 100.0..10000.0

    /**
     * Detailed tiles are used only up to this distance, so 1000 counts as detailed and 1000.5 does
     * not.
     */
    private val maxDetailDistance: Double = 1000.0

    private val maxConcurrentLoads: Int = 4

    private val measureBuffer: MeasureBuffer
    private val locationReaderManager: LocationReaderManager?
    private val preferences = requireNotNull(AppLifecycleTracker.instance).context.getSharedPreferences("TerrainRadar", 0)
    private val unitSettings: UnitSettings
    private val flexibleOperator: FlexibleOperator
    private val appLifecycleTracker: AppLifecycleTracker
    /**
     * Non-empty while a batch runs. loadMissingTiles starts nothing while it holds keys, and
     * loadTiles empties it in its finally block.
     */
    private val loadingKeys: MutableStateFlow<Set<LatLngTile>>
    private var loadJob: Job? = null
    /**
     * The onStart collector of visibleTiles. It is cancelled before a restart and in onStop, so at
     * most one runs.
     */
    private var visibleTilesJob: Job? = null
    private val currentLocation: MutableStateFlow<LocationData?>
    private val detailedTilesEnabled: MutableStateFlow<Boolean>
    private val unitSystem: MutableStateFlow<app.location.DistanceUnit>
    private val distanceFormatter: MutableStateFlow<app.location.DistanceUnit>
    /**
     * Set by a failed batch and cleared when a new batch starts. While it is set, only a forced
     * load starts a batch.
     */
    val loadError: MutableStateFlow<Throwable?>
    /**
     * Grows one tile at a time as loads finish. Only clearTilesIfLowMemory empties it.
     */
    private val loadedTiles: MutableStateFlow<Map<LatLngTile, ElevationTileHolder>>
    private val distance: MutableStateFlow<Double>
    val distanceFraction: StateFlow<Double>
    /**
     * Once non-null it is never set back to null here, so hadLowMemory stays true from then on.
     */
    private val lowMemoryTime: MutableStateFlow<Instant?>
    private val hadLowMemory: StateFlow<Boolean>
    /**
     * Null until the first location update. Until then the bearing falls back to orientation.
     */
    private val heading: MutableStateFlow<Int?>
    val orientation: MutableStateFlow<Int>
    val autoRotate: MutableStateFlow<Boolean>
    val mapType: MutableStateFlow<MapType>
    val viewport: StateFlow<MapViewport?>
    val status: StateFlow<MapStatus>
    val visibleTiles: StateFlow<List<LatLngTile>>
    private val loadState: StateFlow<LoadState>
    val hasInitialLocation: StateFlow<Boolean>
    val elevations: StateFlow<ElevationChartData?>
    override val loading: StateFlow<Boolean> get() = isLoading
    override val saved: StateFlow<Boolean>
    override val error: StateFlow<Throwable?> get() = loadError
    override val title: StateFlow<String?>
    override val subtitle: StateFlow<String?>
    /** The tile downloader's progress for the tiles this screen loads, while they load. */
    override val selectedInfo = MutableStateFlow<TileProgress?>(null)
    override val pendingItems: StateFlow<Collection<LatLngTile>> get() = loadingKeys
    /**
     * Null unless a load is running and progress info exists. The percentage is 100 * progress /
     * total, e.g. 30 of 120 gives 25, and a total of 0 gives 0.
     */
    override val progress: StateFlow<DownloadProgressView?> = combineStates(viewModelScope, selectedInfo, isLoading) { info, loading ->
        info?.takeIf { loading }?.let {
            DownloadProgressView(if (it.total > 0) (100 * it.progress / it.total).toInt() else 0,
                "${it.progress.formatShort()} / ${it.total.formatShort()}", DownloadRate(it.progress, it.total))
        }
    }

    /** The compass's orientation source: its headings turn the line while "Follow" is on and the screen shows. */
    val orientationSource = OrientationTabMediator(2)

    init {
        measureBuffer = MeasureBuffer(5)
        locationReaderManager = LocationReaderManager.instance
        unitSettings = UnitSettings.instance
        flexibleOperator = requireNotNull(FlexibleOperator.instance)
        appLifecycleTracker = requireNotNull(AppLifecycleTracker.instance)
        loadingKeys = MutableStateFlow(emptySet())
        // Read once from the saved state and never changed afterwards. The centre therefore
        // follows the live location only when no latLng was passed.
        val initialLatLng = MutableStateFlow(stateHandle.get<LatLng>("latLng"))
        currentLocation = MutableStateFlow(locationReaderManager?.lastLocation)
        // A passed latLng wins over the live location. With neither, the centre is null, which
        // makes viewport null and leaves no visible tiles.
        val center = combineStates(viewModelScope, initialLatLng, currentLocation) { latLng, location ->
            latLng ?: location?.coordinate?.latLng
        }
        detailedTilesEnabled = MutableStateFlow(flexibleOperator.isEnabled())
        unitSystem = MutableStateFlow(unitSettings.unitSystem)
        distanceFormatter = MutableStateFlow(unitSettings.formatter)
        loadError = MutableStateFlow(null)
        loadedTiles = MutableStateFlow(emptyMap())
        distance = MutableStateFlow(
            preferences.getFloat("distance", 0.0f).toDouble().takeIf { it > 0.0 } ?: 500.0
        )
        distanceFraction = mapState(viewModelScope, distance) {
            ElevationValueMapper(this, 1)(it) as Double
        }
        lowMemoryTime = MutableStateFlow(appLifecycleTracker.lastLowMemoryTime)
        hadLowMemory = mapState(viewModelScope, lowMemoryTime) { it != null }
        heading = MutableStateFlow(null)
        // A missing (-1) or negative stored value falls back to 0.
        orientation = MutableStateFlow(preferences.getInt("orientation", -1).takeIf { it >= 0 } ?: 0)
        // contains() tells an absent key apart from a stored false, so only a first run gets the
        // default true.
        val savedAutoRotate = if (preferences.contains("autoRotate")) {
            preferences.getBoolean("autoRotate", false)
        } else {
            null
        }
        autoRotate = MutableStateFlow(savedAutoRotate ?: true)
        mapType = MutableStateFlow(
            MapType.entries.getOrNull(preferences.getInt("mapType", -1)) ?: MapType.Satellite
        )
        // With autoRotate on, the live heading is used once known, otherwise orientation. For
        // example, heading 270 with orientation 0 gives 270, and turning autoRotate off gives 0.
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
        // An empty list when there is no viewport, so loadMissingTiles then does nothing.
        visibleTiles = mapState(viewModelScope, viewport) { it?.tiles().orEmpty() }
        // Read by onResume through needsLoading to decide whether a passive load is worth
        // starting.
        loadState = combineThreeStates(viewModelScope, visibleTiles, loadedTiles, useDetailedTiles) { tiles, loaded, detailed ->
            LoadState(tiles, loaded, detailed)
        }
        hasInitialLocation = mapState(viewModelScope, initialLatLng) { it != null }
        // The profile along the line, from the loaded tiles (points on a tile not loaded yet stay 0).
        elevations = combineStates(viewModelScope, viewport, loadedTiles) { viewport, tiles ->
            viewport?.let {
                val result = ElevationSampler(2)(it.points(), tiles, 0.0)
                // unitSystem and distanceFormatter are read by value, not combined. Only a change
                // of viewport or loadedTiles recomputes the chart.
                ElevationResultFactory()(result, it.distance, unitSystem.value, distanceFormatter.value) as ElevationChartData
            }
        }
        // True whenever a viewport exists, that is, whenever there is a centre.
        saved = mapState(viewModelScope, viewport) { it != null }
        // The title tells a place passed in from the live location.
        title = mapState(viewModelScope, initialLatLng) { ElevationValueMapper(this, 0)(it) as String }
        subtitle = mapState(viewModelScope, bearing) { formatBearing(it) }
    }

    /**
     * Steps through the types in a fixed ring: Normal, Satellite, Terrain, Hybrid, then back to
     * Normal. The entry index of the result is stored so the next start restores it.
     */
    fun cycleMapType() {
        val next = mapType.updateAndGet { current ->
            when (current) {
                MapType.Normal -> MapType.Satellite
                MapType.Satellite -> MapType.Terrain
                MapType.Terrain -> MapType.Hybrid
                MapType.Hybrid -> MapType.Normal
            }
        }
        preferences.edit {
            putInt("mapType", MapType.entries.indexOf(next))
        }
    }

    fun onRefresh() {
        // force bypasses only the loadError gate. A batch in flight or being offline still blocks
        // the load.
        loadMissingTiles(true)
    }

    /** Stops the tile downloads in progress through the downloader (their load fails as cancelled). */
    fun cancelDownload() {
        ElevationTileCache.getInstance().networkSource.let { it.tertiary.addAll(it.primary.keys) }
    }

    fun setAutoRotate(enabled: Boolean) {
        autoRotate.update { enabled }
        // Stored at once, whereas distance and orientation are only written in onPause.
        preferences.edit {
            putBoolean("autoRotate", enabled)
        }
    }

    fun setDistanceRange(fraction: Float) {
        // Maps the slider fraction linearly into distanceRange, e.g. 0.5 gives 9900 * 0.5 + 100 =
        // 5050.
        val newDistance = fractionToDistance(fraction.toDouble())
        if (newDistance != distance.value) {
            distance.value = newDistance
        }
    }

    fun setOrientation(degrees: Int) {
        // Not persisted here. onPause writes the current value.
        orientation.value = degrees
    }

    fun clearTilesIfLowMemory() {
        // Empties the tiles only after a low-memory event has been seen and while offline.
        if (hadLowMemory.value && !isOnline.value) {
            loadedTiles.value = emptyMap()
        }
    }

    fun getDistanceRange(): ClosedFloatingPointRange<Double> = distanceRange

    fun fractionToDistance(fraction: Double): Double {
        // Out-of-range fractions are clamped, so -0.2 gives 100 and 1.5 gives 10000.
        val clamped = fraction.coerceIn(0.0, 1.0)
        val low = distanceRange.start
        val high = distanceRange.endInclusive
        return (high - low) * clamped + low
    }

    // Starts loading the visible tiles that are not loaded yet, at most maxConcurrentLoads at a time.
    fun loadMissingTiles(force: Boolean) {
        // A snapshot taken at call time. Tiles that become visible later wait for the next
        // trigger.
        val tiles = visibleTiles.value
        if (loadingKeys.value.isEmpty() && tiles.isNotEmpty()) {
            // After a failed load, only a forced call (onRefresh) starts a new batch. Passive
            // triggers such as onResume do not.
            if (loadError.value == null || force) {
                // The limit counts tiles in flight, not tiles already loaded. Each batch requests
                // at most four tiles.
                if (isOnline.value) {
                    // The set difference keeps the order of visibleTiles, so a cut batch takes the
                    // first missing tiles in that order.
                    var missing = (tiles.toSet() - loadedTiles.value.keys).toList()
                    if (missing.size > maxConcurrentLoads) {
                        // The batch is cut so the tiles in flight never pass the limit. For
                        // example, with 5 tiles missing, only the first 4 missing keys are
                        // requested.
                        missing = missing.subList(0, maxConcurrentLoads)
                    }
                    // With every visible tile already loaded, it returns without clearing
                    // loadError, so an earlier error stays shown.
                    if (missing.isEmpty()) {
                        return
                    }
                    // Captured before loadError is cleared on the next line, so loadTiles knows
                    // whether this batch follows a failure.
                    val isRetry = loadError.value != null
                    loadError.value = null
                    // Set before the launch, so a call that arrives before the coroutine runs
                    // already sees a batch in flight.
                    loadingKeys.value = missing.toSet()
                    loadJob = launchSafely {
                        loadTiles(missing, isRetry)
                    }
                }
            }
        }
    }

    /** Loads [tiles] through the app's elevation cache (memory, disk, then the tile server). */
    private suspend fun loadTiles(tiles: List<LatLngTile>, isRetry: Boolean) {
        isLoading.value = true
        selectedInfo.value = null
        try {
            for (tile in tiles) {
                // Tiles are fetched one after another on the IO dispatcher. Each is published as
                // soon as it arrives, so the chart fills in tile by tile.
                val holder = withContext(Dispatchers.IO) { loadElevation(tile) }
                loadedTiles.update { it + (tile to holder) }
            }
        } catch (e: Exception) {
            loadError.value = e
        } finally {
            // Runs on success, failure and cancellation alike, so a later call can always start a
            // new batch.
            loadingKeys.value = emptySet()
            isLoading.value = false
        }
    }

    override fun onSettingsChanged() {
        // useDetailedTiles and status recompute from this new value.
        detailedTilesEnabled.value = flexibleOperator.isEnabled()
    }

    override fun onLocationChanged(location: LocationData) {
        currentLocation.value = location
    }

    override fun onStateChanged(state: ServiceState) {
        // State changes of the location reader are not used here.
    }

    fun onResume() {
        // Keeps the previous location when the reader has none yet.
        currentLocation.value = locationReaderManager?.lastLocation ?: currentLocation.value
        // A passive trigger: it is not forced, so a pending loadError blocks it.
        if (loadState.value.needsLoading) {
            loadMissingTiles(false)
        }
        // A weak reference, so the mediator does not keep the view model alive. onPause replaces
        // it with an empty one.
        orientationSource.handle = WeakReference(this)
        viewModelScope.launch { orientationSource.requestSensorUpdates(0.2.seconds) }
    }

    fun onLowMemory() {
        // Records the time first, because clearTilesIfLowMemory reads hadLowMemory, which is
        // derived from this value.
        lowMemoryTime.value = Clock.System.now()
        clearTilesIfLowMemory()
    }

    fun onPause() {
        orientationSource.handle = WeakReference(null)
        orientationSource.removeSensorUpdates()
        // Distance and orientation are only persisted here, so changes made after the last pause
        // are not stored until the next one.
        preferences.edit {
            putFloat("distance", distance.value.toFloat())
        }
        preferences.edit {
            putInt("orientation", orientation.value)
        }
        clearTilesIfLowMemory()
    }

    fun onStart() {
        // Each registration here is undone in onStop.
        locationReaderManager?.addOnChangeListener(this)
        flexibleOperator.addListener(this)
        // Adds this model to the network source's secondary set, and onStop removes it.
        ElevationTileCache.getInstance().networkSource.secondary.add(this)
        // A new line (another centre, distance or bearing) loads its missing tiles.
        visibleTilesJob?.cancel()
        visibleTilesJob = viewModelScope.launch {
            // A StateFlow hands the current value to a new collector at once, so onStart also
            // triggers a load for the tiles already visible.
            visibleTiles.collect {
                debounce()
                loadMissingTiles(false)
            }
        }
    }

    fun onStop() {
        locationReaderManager?.removeOnChangeListener(this)
        flexibleOperator.removeListener(this)
        ElevationTileCache.getInstance().networkSource.secondary.remove(this)
        visibleTilesJob?.cancel()
        visibleTilesJob = null
    }

    override fun onLocationUpdate(update: LocationUpdate) {
        // Rounds and wraps into 0..359, e.g. -10.4 becomes -10 and then 350, and 359.6 becomes 360
        // and then 0.
        heading.value = update.heading.roundToInt().mod(360)
    }

    fun formatDistance(fraction: Float): String =
        distanceFormatter.value.format(fractionToDistance(fraction.toDouble()), true)

    fun formatBearing(degrees: Int): String {
        // The compass's eight points (MeasureBuffer(4)): each covers a 45° sector around its
        // point, e.g. 90 gives "90° E" and 338 gives "338° N".
        val direction = with(app.format.MeasureBuffer(4)) { degrees.toDirection() }
        return "$degrees\u00b0 $direction"
    }
}
