/*
 * Requests device orientation updates from the fused orientation provider and withdraws them
 * again, tracking in attached whether a request is active. The constructor gets the provider
 * client and the sensor manager through AppLifecycleTracker.instance and builds the
 * OrientationListener that receives readings. requestSensorUpdates gives that listener to the
 * provider, and removeSensorUpdates withdraws it. A second request while attached does nothing,
 * and so does a removal made before any request.
 */
package app.ui.layout

import android.hardware.SensorManager
import androidx.core.content.ContextCompat
import com.google.android.gms.location.DeviceOrientationListener
import com.google.android.gms.location.DeviceOrientationRequest
import com.google.android.gms.location.FusedOrientationProviderClient
import com.google.android.gms.location.LocationServices
import java.lang.ref.WeakReference
import kotlin.time.Duration
import kotlinx.coroutines.tasks.await
import app.lifecycle2.AppLifecycleTracker
import sensors.OrientationListener

/**
 * Serves one of several roles chosen by [mode]: keeping a tab layout in sync with a pager (0),
 * requesting orientation sensor updates (1 and 2), or guarding a cache edit (3). Modes 0 and 3
 * are in OrientationTabMediatorOutOfBuild.kt.
 */
class OrientationTabMediator {

    /**
     * True only after a request's task has completed without error; both methods read it to skip
     * repeated requests and removals.
     */
    @JvmField
    var attached = false

    @JvmField
    val mode: Int

    /**
     * The listener that orientation readings go to, held weakly.
     */
    @JvmField
    var handle: WeakReference<Any?>

    /**
     * Holds the FusedOrientationProviderClient, while errorListener holds the SensorManager; each
     * is cast back to that type where it is used.
     */
    @JvmField
    val owner: Any?

    @JvmField
    val errorListener: Any?

    @JvmField
    var adapter: Any? = null

    /**
     * Every mode other than 2 takes the else branch, which differs only in the first argument
     * given to OrientationListener. Either branch throws IllegalArgumentException if
     * AppLifecycleTracker.instance is null or no SensorManager is found.
     */
    constructor(mode: Int) {
        this.mode = mode
        when (mode) {
            2 -> {
                handle = WeakReference<Any?>(null)
                val tracker = requireNotNull(AppLifecycleTracker.instance)
                owner = LocationServices.getFusedOrientationProviderClient(tracker.context)
                val serviceTracker = requireNotNull(AppLifecycleTracker.instance)
                errorListener = requireNotNull(
                    ContextCompat.getSystemService(serviceTracker.context, SensorManager::class.java)
                )
                adapter = OrientationListener(1, this)
            }
            else -> {
                handle = WeakReference<Any?>(null)
                val tracker = requireNotNull(AppLifecycleTracker.instance)
                owner = LocationServices.getFusedOrientationProviderClient(tracker.context)
                val serviceTracker = requireNotNull(AppLifecycleTracker.instance)
                errorListener = requireNotNull(
                    ContextCompat.getSystemService(serviceTracker.context, SensorManager::class.java)
                )
                adapter = OrientationListener(0, this)
            }
        }
    }

    /**
     * A failed require, a failed cast or a failed task comes back as a failed Result instead of
     * being thrown. While attached, the call returns success at once, so a new interval applies
     * only after removeSensorUpdates.
     */
    suspend fun requestSensorUpdates(
        interval: Duration,
    ): Result<Unit> = runCatching {
        if (!attached) {
            val sensorManager = errorListener as SensorManager
            require(sensorManager.getDefaultSensor(2) != null) { "No Magnetic field sensor" }
            val provider = owner as FusedOrientationProviderClient
            // The valid range is 0 until Long.MAX_VALUE microseconds; the builder rejects others.
            // Duration.INFINITE converts to Long.MAX_VALUE and falls outside it.
            val micros = interval.inWholeMicroseconds
            val request = DeviceOrientationRequest.Builder(micros).build()
            val appState = requireNotNull(AppLifecycleTracker.instance)

            provider.requestOrientationUpdates(
                request, ContextCompat.getMainExecutor(appState.context), adapter as OrientationListener
            ).await()
            // Set only after await returns, so a failed request leaves attached false and a later
            // call tries again.
            attached = true
        }
    }

    fun removeSensorUpdates() {
        if (!attached) return
        (owner as FusedOrientationProviderClient).removeOrientationUpdates(adapter as DeviceOrientationListener)
        // The removal task is not awaited, so attached is cleared as soon as the call is made.
        attached = false
    }
}
