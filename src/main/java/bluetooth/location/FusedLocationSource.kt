/*
 * Wraps the Google Play services fused location provider. The constructor turns distance, interval
 * and priority into a LocationRequest. start sets Connecting and launches LocationUpdatesJob,
 * which registers callback with fusedClient. stop unregisters the callback and sets Stopped.
 * isActive is true while the state is Connecting or Running.
 */
package bluetooth.location

import android.Manifest
import android.annotation.SuppressLint
import android.location.Location
import app.core4.CommonUtils
import app.location.Fused
import app.location.LocationSource
import app.location.reader.LocationListener
import app.location.reader.LocationPriority
import app.location.reader.ServiceState.Connecting
import app.location.reader.ServiceState.Running
import app.location.reader.ServiceState.Stopped
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlin.time.Duration

public class FusedLocationSource(
  distance: Double,
  interval: Duration,
  priority: LocationPriority,
  onChangeListener: LocationListener
) : LocationSourceBase(onChangeListener) {

  /**
   * The interval serves as both the desired and the minimum update interval; for example, 5 s
   * gives 5000 ms to all three setters. Distance is passed as float metres.
   */
  internal val locationRequest: LocationRequest =
    LocationRequest.Builder(interval.inWholeMilliseconds)
      .setIntervalMillis(interval.inWholeMilliseconds)
      .setMinUpdateIntervalMillis(interval.inWholeMilliseconds)
      .setMinUpdateDistanceMeters(distance.toFloat())
      .setPriority(
        when (priority.ordinal) {
          0 -> Priority.PRIORITY_HIGH_ACCURACY
          1 -> Priority.PRIORITY_BALANCED_POWER_ACCURACY
          2 -> Priority.PRIORITY_LOW_POWER
          else -> throw NoWhenBranchMatchedException()
        }
      )
      .build()
  override val isActive: Boolean
    get() = state == Running || state == Connecting
  override val source: LocationSource = Fused
  internal val fusedClient: FusedLocationProviderClient =
    LocationServices.getFusedLocationProviderClient(getContext())
  internal val callback: LocationCallbackHolder = LocationCallbackHolder(
    owner = this
  )

  @SuppressLint("MissingPermission")
  override suspend fun fetchLastLocation(): Location? {
    // Throws when coarse location permission is not granted.
    require(CommonUtils.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION))
    // Any failure of the task yields null instead of propagating.
    return runCatching {
      fusedClient.lastLocation.await()
    }.getOrNull()
  }

  @SuppressLint("MissingPermission")
  override fun start() {
    require(CommonUtils.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION))
    setState(newState = Connecting)
    // Registration finishes asynchronously; LocationUpdatesJob moves the state to FailedToStart
    // only if it fails.
    scope.launch { LocationUpdatesJob(owner = this@FusedLocationSource).run() }
  }

  override fun stop() {
    // The callback is removed before the state changes to Stopped.
    fusedClient.removeLocationUpdates(callback)
    setState(newState = Stopped)
  }
}
