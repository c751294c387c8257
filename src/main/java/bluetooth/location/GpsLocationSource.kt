package bluetooth.location

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.core4.CommonUtils
import app.location.LocationSource
import app.location.reader.LocationListener
import app.location.reader.LocationQuality
import app.location.reader.ServiceState
import java.util.Locale
import z0.f_2
import z0.t_2
import z0.u_2
import z0.v_2

/**
 * Tracks location using GPS and NMEA strings only
 *
 * @param minDistanceMeters Minimum distance between location updates, in meters
 * @param minTime Minimum time interval between location updates
 */
internal class GpsLocationSource(
    minDistanceMeters: Double,
    minTime: Long,
    quality: LocationQuality,
    onChangeListener: LocationListener,
) : LocationSourceBase(onChangeListener), f_2 {
    /**
     * Quality is chosen by enum ordinal, so reordering LocationQuality changes the value sent;
     * only 100, 102 and 104 pass the check further down.
     */
    private val request = run {
        val qualityValue = when (quality.ordinal) {
            0 -> 100
            1 -> 102
            2 -> 104
            else -> throw NoWhenBranchMatchedException()
        }
        // Validates the request parameters before the request is built
        I0.e_2.e(Ba.a_2.e(minTime), "intervalMillis")
        // Interval and minimum update interval come from the same minTime, so they start out
        // equal.
        val intervalMillis = Ba.a_2.e(minTime)
        I0.e_2.e(intervalMillis, "intervalMillis")
        val minUpdateIntervalMillis = Ba.a_2.e(minTime)
        I0.e_2.e(minUpdateIntervalMillis, "minUpdateIntervalMillis")
        val minUpdateDistanceMeters = minDistanceMeters.toFloat()
        if (minUpdateDistanceMeters < 0.0f) {
            throw IllegalArgumentException(
                String.format(
                    Locale.US,
                    "%s is out of range of [%f, %f] (too low)",
                    "minUpdateDistanceMeters",
                    0.0f,
                    Float.MAX_VALUE
                )
            )
        }
        if (minUpdateDistanceMeters > Float.MAX_VALUE) {
            throw IllegalArgumentException(
                String.format(
                    Locale.US,
                    "%s is out of range of [%f, %f] (too high)",
                    "minUpdateDistanceMeters",
                    0.0f,
                    Float.MAX_VALUE
                )
            )
        }
        require(qualityValue == 104 || qualityValue == 102 || qualityValue == 100) {
            String.format("quality must be a defined QUALITY constant, not %d", qualityValue)
        }
        // This fails only when the interval is Long.MAX_VALUE and the minimum update interval is
        // -1.
        I0.e_2.h(
            "passive location requests must have an explicit minimum update interval",
            intervalMillis != Long.MAX_VALUE || minUpdateIntervalMillis != -1L
        )
        v_2(
            intervalMillis,
            qualityValue,
            Long.MAX_VALUE,
            minOf(minUpdateIntervalMillis, intervalMillis),
            minUpdateDistanceMeters
        )
    }
    /**
     * Construction throws if the LocationManager service cannot be obtained.
     */
    private val locationManager = requireNotNull(s0.h_2.h(getContext(), LocationManager::class.java))
    private val provider = LocationManager.GPS_PROVIDER
    override val source = LocationSource.Gps

    override suspend fun fetchLastLocation(): Location? {
        // A missing permission throws to the caller. A missing provider or missing last fix only
        // yields null.
        require(CommonUtils.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION))
        return runCatching {
            require(t_2.a(locationManager, provider)) { "No provider" }
            requireNotNull(locationManager.getLastKnownLocation(provider)) { "No last location" }
        }.getOrNull()
    }

    /**
     * Connecting counts as active, so the NMEA and GNSS listeners stay registered while the
     * provider is switched off.
     */
    override val isActive get() = state == ServiceState.Running || state == ServiceState.Connecting
    override fun start() {
        require(CommonUtils.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION))
        if (!t_2.a(locationManager, provider)) {
            setState(ServiceState.FailedToStart)
            return
        }
        // start must run on a thread with a Looper, or it throws; updates are delivered on that
        // looper.
        val loop = requireNotNull(Looper.myLooper())
        if (Build.VERSION.SDK_INT >= 31) {
            z0.l_2.c(
                locationManager,
                provider,
                u_2.a(request),
                E0.e_2(Handler(loop), 0),
                this
            )
        } else if (!z0.g_2.a(locationManager, provider, request, this, loop)) {
            locationManager.requestLocationUpdates(
                provider,
                request.b,
                request.f,
                this,
                loop
            )
        }
        // This runs only after registration succeeds. It sets Connecting if the provider is off,
        // otherwise Running.
        updateState()
    }

    override fun stop() {
        // Without permission no unregister is attempted, but the state still becomes Stopped.
        if (CommonUtils.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION))
            locationManager.removeUpdates(this)
        setState(ServiceState.Stopped)
    }

    private fun updateState() {
        setState(
            if (!locationManager.isProviderEnabled(provider)) ServiceState.Connecting
            else ServiceState.Running
        )
    }

    override fun onFlushComplete(requestCode: Int) {}
    override fun onLocationChanged(location: Location) {
        // Fixes that arrive after stop are dropped.
        if (state == ServiceState.Stopped) return
        dispatchLocation(location)
    }

    /**
     * Batched fixes are dispatched one by one, in list order.
     */
    override fun onLocationChanged(locations: List<Location>) {
        locations.forEach { onLocationChanged(it) }
    }

    /**
     * Enabling or disabling the provider moves the state between Running and Connecting.
     */
    override fun onProviderDisabled(provider: String) {
        updateState()
    }

    override fun onProviderEnabled(provider: String) {
        updateState()
    }

    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }
}
