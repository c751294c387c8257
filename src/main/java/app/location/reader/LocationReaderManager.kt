/*
 * Keeps one process-wide location client's running state in step with permissions, the process
 * lifecycle and background listeners. Construction registers the manager as a process lifecycle
 * observer and debug-info provider. Resume, pause and onStateChanged all go through
 * updateLocationState, which stops or starts the client and publishes the resulting ServiceState
 * to the registered listeners through setState. Readings passed to onLocationChanged are forwarded
 * to every listener. runWhenPermitted recomputes the state before running a block, so collect and
 * the start path only resolve a location when the state allows it.
 */
package app.location.reader

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.os.Build
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStateAtLeast
import app.analytics.Analytics
import app.analytics.PurchaseSource
import app.consent.GpsExporter
import app.core4.CommonUtils
import app.lifecycle2.AppLifecycleTracker
import app.lifecycle2.newSet
import app.location.LocationData
import app.location.cache.BackgroundTracker
import app.location.cache.LocationCacheRegistry
import bluetooth.location.LocationSourceBase
import kotlinx.coroutines.launch

class LocationReaderManager(
    var params: ReaderParams,
    val config: ReaderConfig
) : LocationListener, DefaultLifecycleObserver, PurchaseSource {
    companion object {
        private var INSTANCE: LocationReaderManager ?= null
        val instance: LocationReaderManager? get() = INSTANCE
        /**
         * Only the first call builds the manager; later calls return it and ignore their
         * arguments, and instance stays null until that first call.
         */
        fun getInstance(params: ReaderParams, context: HaloContext): LocationReaderManager {
            if (INSTANCE == null) {
                INSTANCE = LocationReaderManager(params = params, config = ReaderConfig(context))
            }
            return INSTANCE!!
        }
    }
    val locationRegistry = GpsExporter(this)
    /**
     * Built once from the params given at construction.
     */
    var locationClient: LocationSourceBase = locationRegistry.createSource(params = params)
    val listeners: MutableSet<LocationListener> = newSet()
    var state: ServiceState =
        ServiceState.Stopped
        private set
    private val backgroundTracker = BackgroundTracker()
    private val updatesResumed = true
    /**
     * AppLifecycleTracker.instance must already exist, or requireNotNull throws
     * IllegalArgumentException and construction fails.
     */
    init {
        // Observe lifecycle changes
        requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycle.addObserver(this)

        // register as a source of debug info
        Analytics.instance.addUserDataProvider(this)
    }

    // The elevation cache's sizes join this report with LocationReaderElevation.kt.
    override suspend fun collectDebugInfo(): Map<String, Any?> {
        // If a key clashes, the entry from elevationDebugInfo wins, since Map plus keeps the
        // right-hand value.
        return mapOf(
            "LocationReaderState" to state.name,
            "HasLocationBackgroundService" to backgroundTracker.listeners.isNotEmpty(),
            "ReaderParams" to params,
            "UpdatesResumed" to updatesResumed,
            "HasAltitudeApi" to (locationClient.lastResult?.altitudeApi != null),
            "MLastReadLocation" to locationClient.lastResult
        ) + elevationDebugInfo()
    }

    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
        // A client that failed to start is tried again once per resume.
        if (locationClient.state == ServiceState.FailedToStart) locationClient.stop()
        updateLocationState()
    }

    override fun onPause(owner: LifecycleOwner) {
        updateLocationState()
    }

    /**
     * Picks one of three outcomes. NoPermission is chosen when an enabled type lacks its
     * permission. Stopped is chosen when the GPS is hidden. Otherwise the manager's state simply
     * mirrors the client's.
     */
    fun updateLocationState() {
        val lastState = locationClient.state
        val locationEnabled = params.type.isEnabled()
        val bluetoothEnabled = params.type.isSupported()
        // For example, with the process at STARTED and no background-tracker listeners this is
        // true; a single background listener keeps it false even when the app is not resumed.
        val hideGps = requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycle.currentState
            .isAtLeast(Lifecycle.State.RESUMED).not() && backgroundTracker.listeners.isEmpty()

        val newState =
            if ((locationEnabled && !CommonUtils.isPermissionGranted(permission = ACCESS_FINE_LOCATION)) || (bluetoothEnabled && !CommonUtils.hasBluetoothPermissions())) {
                if (lastState != ServiceState.Stopped) {
                    locationClient.stop()
                }
                ServiceState.NoPermission
            } else {
                if (locationEnabled) {
                    // the background permission is checked, but its result does not change the state
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        if (CommonUtils.isPermissionGranted(permission = ACCESS_FINE_LOCATION)) {
                            CommonUtils.isPermissionGranted(permission = ACCESS_BACKGROUND_LOCATION)
                        }
                    } else {
                        CommonUtils.isPermissionGranted(permission = ACCESS_FINE_LOCATION)
                    }
                }
                if (!updatesResumed || hideGps) {
                    if (lastState != ServiceState.Stopped) {
                        locationClient.stop()
                    }
                    ServiceState.Stopped
                } else {
                    // The state mirrors the client. A Stopped client is started, and the early
                    // return skips the final setState; a FailedToStart one waits for onResume.
                    setState(lastState)
                    if (lastState == ServiceState.Stopped) {
                        locationClient.start()
                        // Runs on the process lifecycle scope, so the coroutine is cancelled if
                        // that lifecycle is destroyed.
                        requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycleScope.launch {
                            runWhenPermitted {
                                locationClient.resolveLocation()
                            }
                        }
                        return
                    } else {
                        // Any other client state was already mirrored by the setState above.
                        return
                    }
                }
            }
        // Reached only for the NoPermission and Stopped outcomes.
        setState(newState)
    }

    override fun onLocationChanged(location: LocationData) {
        listeners.forEach {
            it.onLocationChanged(location = location)
        }
    }

    /**
     * The passed state is ignored; the state is recomputed from the client and the permissions.
     */
    override fun onStateChanged(state: ServiceState) {
        updateLocationState()
    }

    /**
     * Listeners and the log see a state only when it actually changes, so repeated calls with the
     * same value are silent.
     */
    private fun setState(newState: ServiceState) {
        if (state != newState) {
            state = newState
            logState()
            listeners.forEach { it.onStateChanged(newState) }
        }
    }

    private fun logState() {
        Log.d("halo_location_lib", "LocationReaderState=${state.name}")
    }

    /**
     * Returns null without running the block when permission is missing. On NoBackgroundPermission
     * it suspends until the process reaches STARTED and then runs the block. In every other state
     * it runs the block at once.
     */
    suspend fun<T> runWhenPermitted(block: suspend () -> T) : T? {
        updateLocationState()
        return when(state) {
            ServiceState.NoPermission -> null
            ServiceState.NoBackgroundPermission -> {
                requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycle.withStateAtLeast(Lifecycle.State.STARTED) {
                }
                block()
            }
            else -> block()
        }
    }

    /** The last reading of the current client. */
    val lastLocation: LocationData? get() = locationClient.lastResult

    fun start() = updateLocationState()

    /** Fetches the current client's first reading once the state allows it. */
    fun collect() {
        requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycleScope.launch {
            runWhenPermitted { locationClient.resolveLocation() }
        }
    }

    fun addOnChangeListener(onChangeListener: LocationListener) {
        listeners.add(onChangeListener)
    }

    /**
     * Removing a listener also saves every cache held by the location cache registry.
     */
    fun removeOnChangeListener(onChangeListener: LocationListener) {
        listeners.remove(onChangeListener)
        LocationCacheRegistry.getInstance().saveAll()
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    fun reportAnalytics() {
        // report params to analytics
        with(Analytics.instance) {
            // This when has no else branch, so it compiles only because these three types cover
            // every ReaderType.
            setUserProperty(key = "LocationReaderType", value = when(params.type) {
                is BluetoothReaderType -> "Bluetooth"
                is FusedReaderType -> "Fused"
                is GpsReaderType -> "Gps"
            })
            // Sent as whole milliseconds, so 1.5 seconds is reported as 1500.
            setUserProperty(key = "MinTimeInterval", value = params.minTimeInterval.inWholeMilliseconds)
            setUserProperty(key = "MinDistanceInterval", value = params.minDistanceInterval)
        }
    }
}
