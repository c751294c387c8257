/*
 * Serves as the shared base for location sources. It keeps the ServiceState, the latest
 * LocationData and the latest satellite info, and forwards results and state changes to the
 * LocationListener it is given. Subclasses supply fetchLastLocation, start and stop, report fixes
 * through dispatchLocation and report state through setState. When the state first becomes Running
 * with no result yet, setState launches a last-location lookup on the process lifecycle scope.
 * setState also attaches NMEA and GNSS status listeners while the source is active and removes
 * them otherwise. GGA sentences feed altitude recording, and GNSS status callbacks replace the
 * satellite info that later resolutions use.
 */
package bluetooth.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.GpsStatus
import android.location.Location
import android.location.LocationManager
import android.location.OnNmeaMessageListener
import android.os.Build
import android.os.Handler
import androidx.lifecycle.lifecycleScope
import app.altitude.AltitudeSourceFactory
import app.core4.CommonUtils
import app.gnss.LegacyNmeaListener
import app.gnss.NmeaMessageListener
import app.gnss.SatelliteStatusCallback
import app.gps.GgaFix
import app.gps.NmeaParser
import app.lifecycle2.AppLifecycleTracker
import app.location.Coordinate
import app.location.LatLng
import app.location.LocationData
import app.location.LocationSource
import app.location.SatelliteInfo
import app.location.reader.LocationListener
import app.location.reader.ReadOptions
import app.location.reader.ServiceState
import app.parcel.ParcelWriter
import app.time.ExportTimestamp
import androidx.core.content.ContextCompat
import androidx.core.location.GnssStatusCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.os.ExecutorCompat
import java.time.Instant
import kotlinx.coroutines.launch

/**
 * LocationManager calls here skip lint's permission check; the listener registration paths check
 * ACCESS_FINE_LOCATION themselves at runtime.
 */
@SuppressLint("MissingPermission")
abstract class LocationSourceBase(
    protected val onChangeListener: LocationListener
) {
    companion object {
        /**
         * Throws if AppLifecycleTracker has no instance, so sources cannot be built or used before
         * the tracker exists.
         */
        fun getContext(): Context = requireNotNull(AppLifecycleTracker.instance).context
    }

    /**
     * Coroutines launched here live as long as the process lifecycle.
     */
    internal val scope =
        requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycleScope
    var state = ServiceState.Stopped
        private set
    /**
     * Holds the registered NMEA listener of either kind, or null when none is registered or
     * registration failed; removeListeners tells the two kinds apart by a type check.
     */
    protected var nmeaListener: Any? = null
    protected var gnssCallback: GnssStatusCompat.Callback? = null
    var lastResult: LocationData? = null
        protected set
    /**
     * Holds the latest satellite info, which is passed to every resolveLocationData call.
     */
    protected var settings: SatelliteInfo? = null
    abstract val source: LocationSource
    abstract val isActive: Boolean
    abstract fun start()
    abstract fun stop()
    protected abstract suspend fun fetchLastLocation(): Location?
    private val altitudeSource = AltitudeSourceFactory.create("heightAboveWS84Ellipsoid")
    private val sentenceParser = NmeaParser
    /**
     * Returns lastResult unchanged when there is no last fix or copyLocation fails.
     * processLocation publishes a result only if none exists yet. The full resolution then
     * replaces lastResult and notifies the listener only when it is non-null, so the very first
     * fix can reach the listener twice.
     */
    open suspend fun resolveLocation(): LocationData? {
        val location = fetchLastLocation() ?: return lastResult
        val locData = ParcelWriter.copyLocation(location).getOrNull() ?: return lastResult
        processLocation(locData)
        val d = ParcelWriter.resolveLocationData(
            locData, source, settings = settings
        )
        if (d != null) {
            lastResult = d
            onChangeListener.onLocationChanged(d)
        }
        return lastResult
    }

    internal fun setState(newState: ServiceState) {
        val previousState = state
        val stateChanged = previousState != newState
        // The state is assigned before the listener call and the registration logic, so isActive
        // already reflects the new state.
        state = newState
        // For example, going from Connecting to Running with lastResult null launches
        // resolveLocation, while setting Running again launches nothing.
        if (stateChanged && newState == ServiceState.Running && lastResult == null) {
            scope.launch { resolveLocation() }
        }
        if (stateChanged) {
            onChangeListener.onStateChanged(newState)
            // Entering an active state registers whichever listener is still null, so a failed
            // registration is retried on the next state change; entering an inactive state removes
            // both listeners.
            if (isActive) {
                if (nmeaListener == null) {
                    val context = getContext()
                    // Any failure (no fine permission, no LocationManager, or addNmeaListener
                    // returning false) is swallowed and leaves nmeaListener null.
                    nmeaListener = runCatching {
                        require(CommonUtils.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            "No precise location permission"
                        }
                        val locationManager = requireNotNull(
                            ContextCompat.getSystemService(
                                context,
                                LocationManager::class.java
                            )
                        )
                        // API 24 and later register with a main-looper Handler; older versions use
                        // the deprecated overload.
                        if (Build.VERSION.SDK_INT >= 24) {
                            NmeaMessageListener(::onNmea).apply {
                                require(
                                    locationManager.addNmeaListener(
                                        this,
                                        Handler(context.mainLooper)
                                    )
                                )
                            }
                        } else {
                            @Suppress("DEPRECATION")
                            LegacyNmeaListener(::onNmea).apply {
                                require(locationManager.addNmeaListener(this))
                            }
                        }
                    }.getOrNull()
                }
                if (gnssCallback == null) {
                    val context = getContext()
                    gnssCallback = runCatching {
                        require(CommonUtils.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            "No precise location permission"
                        }
                        val locationManager = requireNotNull(
                            ContextCompat.getSystemService(
                                context,
                                LocationManager::class.java
                            )
                        )
                        // The callback runs on the main thread through an executor that wraps a
                        // main-looper Handler, and each report replaces settings.
                        SatelliteStatusCallback {
                            onSatelliteInfoChanged(it)
                        }.also {
                            val handler = Handler(context.mainLooper)
                            require(
                                LocationManagerCompat.registerGnssStatusCallback(
                                    locationManager,
                                    ExecutorCompat.create(handler),
                                    it
                                )
                            ) {
                                "Failed to registerGnssStatusCallback"
                            }
                        }
                    }.getOrNull()
                }
            } else {
                removeListeners()
            }
        }
    }

    // Hands GGA sentences of the NMEA stream to the GGA handling
    private fun onNmea(timestamp: Long, message: String) {
        // Sentences that fail to parse give null and are ignored, as are non-GGA sentences.
        val sentence = sentenceParser.parseSentence(timestamp, message)?.getOrNull()
        if (sentence is GgaFix) onGgaSentence(sentence)
    }

    private fun onSatelliteInfoChanged(info: SatelliteInfo) {
        settings = info
    }

    /**
     * Only the first result is published here: once lastResult is set, the method returns at once.
     * Its resolution passes all three ReadOptions flags as false, unlike the default options the
     * callers use afterwards.
     */
    protected suspend fun processLocation(location: Location) {
        if (lastResult != null) return
        val d = ParcelWriter.resolveLocationData(
            location,
            source,
            dataSource = ReadOptions(false, false, false),
            settings = settings
        )
        lastResult = d
        onChangeListener.onLocationChanged(d)
    }

    internal fun dispatchLocation(location: Location?) {
        // A null fix or a failed copyLocation drops the update before any coroutine starts; for
        // the very first fix, processLocation publishes before the full resolution does.
        if (location == null) return
        val locData = ParcelWriter.copyLocation(location).getOrNull() ?: return
        scope.launch {
            processLocation(locData)
            val d = ParcelWriter.resolveLocationData(
                locData,
                source,
                settings = settings
            )
            lastResult = d
            onChangeListener.onLocationChanged(d)
        }
    }

    internal fun onGgaSentence(gga: GgaFix) {
        // Every GGA sentence with an ellipsoid height is recorded with its position. Satellite
        // info from GGA is taken only while inactive; while active, the GNSS status callback
        // supplies settings.
        gga.heightAboveEllipsoid?.let { altitudeSource.record(it, gga.latLng) }
        if (!isActive) {
            gga.satelliteInfo?.let { settings = it }
        }
    }

    /**
     * Prefers a current last fix, turned into a Coordinate with its time and, if present, its
     * accuracy; otherwise falls back to the stored result's coordinate, or null.
     */
    open suspend fun getLocationResult(): Any? {
        val loc = fetchLastLocation()?.let { ParcelWriter.copyLocation(it).getOrNull() }
        if (loc != null) {
            return Coordinate(
                LatLng(loc.latitude, loc.longitude),
                ExportTimestamp(Instant.ofEpochMilli(loc.time)),
                if (loc.hasAccuracy()) ParcelWriter.toAccuracyMeters(loc.accuracy) else null,
                source
            )
        }
        return lastResult?.coordinate
    }

    /**
     * Both listener fields end up null afterwards, so the next active state registers fresh
     * listeners.
     */
    protected fun removeListeners() {
        val context = getContext()
        val listener = nmeaListener
        val locationManager = requireNotNull(
            ContextCompat.getSystemService(
                context,
                LocationManager::class.java
            )
        )
        // The type check picks the matching removal overload; on API 24 and later, a legacy
        // listener falls through to the second branch.
        if (Build.VERSION.SDK_INT >= 24 && listener is OnNmeaMessageListener) {
            locationManager.removeNmeaListener(listener)
        } else if (listener is GpsStatus.NmeaListener) {
            @Suppress("DEPRECATION")
            locationManager.removeNmeaListener(
                listener
            )
        }
        nmeaListener = null
        val context1 = getContext()
        gnssCallback?.let { callback ->
            val gnssLocationManager = requireNotNull(
                ContextCompat.getSystemService(context1, LocationManager::class.java)
            )
            LocationManagerCompat.unregisterGnssStatusCallback(gnssLocationManager, callback)
        }
        gnssCallback = null
    }
}
