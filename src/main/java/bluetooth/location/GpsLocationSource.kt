/*
 * Receives fixes from the GPS provider through LocationManagerCompat and passes each one to the
 * base class's dispatchLocation, while mapping provider enable and disable events onto
 * ServiceState. The update request is built once at construction from the quality, interval and
 * distance arguments. start registers that request on the calling thread's Looper, and stop
 * removes it and marks the source Stopped. Every state change goes through the base class's
 * setState, which also attaches or detaches the NMEA and satellite status listeners.
 */
package bluetooth.location

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.core.location.LocationListenerCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.location.LocationRequestCompat
import app.core4.CommonUtils
import app.location.Gps
import app.location.LocationSource
import app.location.reader.LocationListener
import app.location.reader.LocationQuality
import app.location.reader.ServiceState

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
) : LocationSourceBase(onChangeListener), LocationListenerCompat {
    /**
     * The quality enum's ordinal picks the value handed to setQuality: ordinal 0 gives 100, 1
     * gives 102 and 2 gives 104, while any further ordinal throws during construction. minTime
     * serves as both the request interval and the minimum update interval.
     */
    private val request = run {
        val qualityValue = when (quality.ordinal) {
            0 -> 100
            1 -> 102
            2 -> 104
            else -> throw NoWhenBranchMatchedException()
        }
        LocationRequestCompat.Builder(minTime)
            .setQuality(qualityValue)
            .setMinUpdateIntervalMillis(minTime)
            .setMinUpdateDistanceMeters(minDistanceMeters.toFloat())
            .build()
    }
    /**
     * Construction fails if no LocationManager service is returned.
     */
    private val locationManager = requireNotNull(ContextCompat.getSystemService(getContext(), LocationManager::class.java))
    private val provider = LocationManager.GPS_PROVIDER
    override val source: LocationSource = Gps

    override suspend fun fetchLastLocation(): Location? {
        require(CommonUtils.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION))
        // A missing coarse permission throws out of the method, but a missing provider or an
        // absent last fix is caught here and yields null.
        return runCatching {
            require(LocationManagerCompat.hasProvider(locationManager, provider)) { "No provider" }
            requireNotNull(locationManager.getLastKnownLocation(provider)) { "No last location" }
        }.getOrNull()
    }

    /**
     * Connecting counts as active, so the NMEA and GNSS listeners stay attached while the provider
     * is disabled.
     */
    override val isActive get() = state == ServiceState.Running || state == ServiceState.Connecting
    override fun start() {
        require(CommonUtils.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION))
        if (!LocationManagerCompat.hasProvider(locationManager, provider)) {
            setState(ServiceState.FailedToStart)
            return
        }
        // start must run on a thread that has a Looper, or requireNotNull throws; updates are
        // delivered on that looper.
        val loop = requireNotNull(Looper.myLooper())
        LocationManagerCompat.requestLocationUpdates(locationManager, provider, request, this, loop)
        // After registering, the state becomes Connecting or Running depending on whether the
        // provider is enabled right now.
        updateState()
    }

    override fun stop() {
        // Without coarse permission the updates are left registered, but the state still becomes
        // Stopped.
        if (CommonUtils.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION))
            LocationManagerCompat.removeUpdates(locationManager, this)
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
        // Fixes that arrive once the state is Stopped are ignored.
        if (state == ServiceState.Stopped) return
        dispatchLocation(location)
    }

    override fun onLocationChanged(locations: List<Location>) {
        // Batched fixes are dispatched one at a time, in list order.
        locations.forEach { onLocationChanged(it) }
    }

    /**
     * Enabling or disabling the provider toggles between Running and Connecting, and both count as
     * active.
     */
    override fun onProviderDisabled(provider: String) {
        updateState()
    }

    override fun onProviderEnabled(provider: String) {
        updateState()
    }

    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) {
    }
}
