package app.geofence

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.lifecycle.lifecycleScope
import app.billing.util.FlexibleOperator
import app.feature.PurchaseListener
import app.location.reader.LocationReaderManager
import app.lifecycle2.AppLifecycleTracker
import app.location4.SavedLocationData
import app.location4.SortType
import app.ui.util.MiscHelpers
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.melralor.gps.coordinates.lite.model.notification.GeofenceReceiver
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import sync.DataManager
import sync.GeofenceUpdater

/**
 * Keeps the device's registered geofences in step with each saved item's notification radius, and
 * limits free users to one notifying item.
 */
class GeofenceManager(
    private val context: Context,
    private val geofenceClient: GeofencingClient,
    private val dataManager: DataManager,
    private val appConfig: AppLifecycleTracker,
    private val billing: FlexibleOperator,
    private val requestSettings: LocationReaderManager,
    private val geofenceFilter: FlexibleOperator,
) : GeofenceUpdater, PurchaseListener {
    override fun onPurchaseChanged() {
        appConfig.processLifecycle.lifecycleScope.launch {
            removeNotificationsWithoutPremium(this@GeofenceManager)
        }
    }

    /**
     * Maps item id to the radius last registered successfully. It stays empty until the first sync
     * succeeds, so the first refresh always registers.
     */
    private var activeGeofences: Map<String, Double> = emptyMap()

    /** Runs one sync at a time, in the order the refreshes were requested. */
    private val syncMutex = Mutex()

    /**
     * Without premium this allows one geofence: the one already held, or a new one when none
     * exist.
     */
    fun hasGeofence(id: String): Boolean {
        // if premium active, we have no restriction
        if (billing.isSdkEnabled()) return true
        // if key in map, we have one
        if (activeGeofences[id] != null) return true
        // if no geofence at all, we have the freedom to create on
        if (activeGeofences.values.isEmpty()) return true
        return false
    }

    override fun refreshGeofences() {
        appConfig.processLifecycle.lifecycleScope.launch {
            syncMutex.withLock { syncGeofences() }
        }
    }


    /**
     * Any thrown exception, including a failed permission check, is returned as a failure Result.
     */
    @SuppressLint("MissingPermission")
    suspend fun replaceGeofences(routeItems: List<SavedLocationData>) = suspendRunCatching {
        val geofences = mutableListOf<Geofence>()

        // make sure we have permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) require(MiscHelpers.hasPermission(Manifest.permission.POST_NOTIFICATIONS)) { "No notification permission" }
        // A missing permission stops the call before the old geofences are removed, so they stay
        // registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) require(MiscHelpers.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) { "No background location permission" }

        // process to APIs models
        val sdk = requestSettings.lastLocation
        // Sorting nearest-first from the last known location means the 100 kept below are the
        // closest items.
        geofences += geofenceFilter.sortLocations(routeItems, sdk = sdk, sortType = SortType.DistanceAsc)
            .mapNotNull {
                // Items without a radius have notifications off and get no geofence.
                val rad = it.notificationRadius
                    ?.toDouble()
                    ?: return@mapNotNull null

                val coordinate = it.coordinate.latLng
                Geofence.Builder()
                    .setRequestId(it.id)
                    .setCircularRegion(coordinate.latitude, coordinate.longitude, rad.toFloat())
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .build()
            }

        // create a intent we call, when in broadcast receiver,
        // so we know later in which geofence we are currently
        val intent = PendingIntent.getBroadcast(
            /* context = */ context,
            /* requestCode = */ 325,
            /* intent = */ Intent(context, GeofenceReceiver::class.java),
            /* flags = */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_MUTABLE
            else
                PendingIntent.FLAG_UPDATE_CURRENT
        ) ?: throw IllegalArgumentException("Required value was null.")

        // clear existing geofences
        geofenceClient.removeGeofences(intent).awaitVoid()

        // call locationClient to use the geofences, at most the first 100
        if (geofences.isNotEmpty()) {
            val list = geofences.take(100)
            // INITIAL_TRIGGER_ENTER also fires at once for geofences the device is already inside
            // when they are added.
            val req = GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(list)
                .build()
            geofenceClient.addGeofences(req, intent).awaitVoid()
        }

    }

    /**
     * remove geofences when not in premium, only the first one is kept
     */
    private suspend fun removeNotificationsWithoutPremium(manager: GeofenceManager) {
        // Premium users keep every radius.
        if (manager.billing.isSdkEnabled()) return
        // Keeps the radius of the first item that has one, in getAllItems order. For example,
        // three items with radii give two updates that set the radius to null.
        val routeItemsToRemove = manager.dataManager.getAllItems()
            .filter { it.notificationRadius != null }
            .drop(1)
            .map { it.copy(notificationRadius = null) }
        if (routeItemsToRemove.isNotEmpty()) {
            Log.d("halo_gps_lite", "Removing ${routeItemsToRemove.size} notifications cause no premium")
            manager.dataManager.updateItems(routeItemsToRemove)
        }
    }

    /**
     * @return success(false) if the geofences already match, success(true) after updating them,
     * or the failure of the update
     */
    private suspend fun syncGeofences(): Result<Boolean> {
        // get all current route locations
        val routeItems = dataManager.getAllItems()
        // Equality covers ids and radii, so {"a" to 50.0} against {"a" to 80.0}, or an added id,
        // forces a replacement.
        val geofenceRadii = routeItems
            .mapNotNull {
                val radius = it.notificationRadius ?: return@mapNotNull null
                it.id to radius.toDouble()
            }
            .toMap()

        // already correct?
        if (geofenceRadii == activeGeofences) return Result.success(false)

        // adjust geofence on device
        return replaceGeofences(routeItems)
            .onSuccess {
                // if successful -> set active geofences
                activeGeofences = geofenceRadii
                // Set only on success, so a failed update is retried on the next refresh.
                Log.d("halo_gps_lite", "Updated geofence")
            }
            .onFailure { Log.d("halo_gps_lite", it.toString(), it) }
            .map { true }
    }
}
