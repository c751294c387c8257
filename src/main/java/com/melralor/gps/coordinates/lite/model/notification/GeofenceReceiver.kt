/*
 * Turns geofence-enter broadcasts into notifications for the saved locations that triggered them,
 * at most one per location per minute. onReceive launches a coroutine in the process lifecycle
 * scope. parseGeofencingEvent yields the distinct request ids, and each id is looked up through
 * DataManager, checked by shouldNotify and passed to sendNotification. After a post succeeds, the
 * time is stored in SharedPreferences under "GeofenceTime_<id>", the key that shouldNotify reads
 * back, so both methods must keep the same key format.
 */
package com.melralor.gps.coordinates.lite.model.notification

import app.analytics.Analytics2
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.MainActivity
import dagger.hilt.android.AndroidEntryPoint
import sync.DataManager
import datetime.parseOrNull
import javax.inject.Inject
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import app.lifecycle2.SettingsStore
import app.location4.SavedLocationData
import app.core4.FragmentStore
import app.ui.util.MiscHelpers

@AndroidEntryPoint(BroadcastReceiver::class)
class GeofenceReceiver : Hilt_GeofenceReceiver() {
    @Inject
    lateinit var locationRepository: DataManager

    @Inject
    lateinit var lifecycleManager: SettingsStore

    @Inject
    lateinit var modelMapper: FragmentStore

    @Inject
    lateinit var notificationManager: NotificationManagerCompat

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var geofencingClient: Analytics2

    // Minimum time between two notifications for the same geofence
    private val staleThreshold = 1.toDuration(DurationUnit.MINUTES)

    /**
     * super.onReceive lets the generated Hilt base inject the fields before they are used. The
     * coroutine runs in the process lifecycle scope, not one tied to this receiver, so the work
     * goes on after onReceive returns.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        super.onReceive(context, intent)
        lifecycleManager.processLifecycle.lifecycleScope.launch {
            parseGeofencingEvent(intent).onSuccess { ids ->
                ids.forEach { id ->
                    locationRepository.getLocationById(id).onSuccess { saved ->
                        if (saved != null && shouldNotify(saved.id)) {
                            sendNotification(saved).onSuccess {
                                // The time is saved only when posting succeeded, so a failed post,
                                // such as one without permission, does not start the one-minute
                                // quiet period.
                                sharedPreferences.edit().putString("GeofenceTime_${saved.id}", Clock.System.now().toString()).apply()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This fails when the intent or event is null, when the event carries an error, when the
     * transition is not ENTER, or when no geofences triggered. distinct means a geofence listed
     * twice is looked up only once.
     */
    private fun parseGeofencingEvent(intent: Intent?) = runCatching {
        val geofencingEvent = intent?.let { GeofencingEvent.fromIntent(it) }
            ?: throw IllegalStateException("geofencingEvent is null")
        if (geofencingEvent.hasError()) {
            throw IllegalArgumentException(GeofenceStatusCodes.getStatusCodeString(geofencingEvent.errorCode))
        }
        if (geofencingEvent.geofenceTransition != Geofence.GEOFENCE_TRANSITION_ENTER) {
            throw IllegalArgumentException("Wrong transition ${geofencingEvent.geofenceTransition}")
        }

        requireNotNull(geofencingEvent.triggeringGeofences).also {
            if (it.isEmpty()) throw IllegalArgumentException("TriggeringGeofenceList is empty")
        }.map { it.requestId }.distinct()
    }

    private fun shouldNotify(id: String): Boolean {
        val lastTime = sharedPreferences.getString("GeofenceTime_$id", null)?.let {
            Instant.parseOrNull(it)
        }
        // A missing or unreadable timestamp gives null, and null != false is true, so the code
        // notifies. Example: last time 10:00:00 and now 10:00:45 give 45 s, which is not over 1
        // min, so the result is false. Exactly 60 s is also false, because the test is strict.
        return lastTime?.let { Clock.System.now() - it > staleThreshold } != false
    }

    private fun sendNotification(location: SavedLocationData) = runCatching {
        val locationInfo = modelMapper.formatLocationDetails(location)

        // Below Android 13, posting needs no runtime grant. From 13 on, require throws when
        // POST_NOTIFICATIONS is missing, and runCatching returns that as a failure.
        require(
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                    MiscHelpers.hasPermission("android.permission.POST_NOTIFICATIONS")
        ) { "No notification permission" }

        val context = lifecycleManager.context
        val title = context.getString(R.string.goal_reached)
        val text = locationInfo.name + ", " + locationInfo.fullAddress
        notificationManager.createNotificationChannel(
            NotificationChannelCompat.Builder(
                lifecycleManager.appId + "_Geofence",
                NotificationManagerCompat.IMPORTANCE_HIGH
            )
                .setName("Nearby Locations")
                .build()
        )

        val intent = Intent(context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_IMMUTABLE exists only from API 23, so the flags are 0 below M.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) 0 else PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, lifecycleManager.appId + "_Geofence")
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(R.drawable.ic_stat_from_cropped_blue)
            .setColor(ContextCompat.getColor(context, R.color.color_accent))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        // The id comes from the hash of the location id, so a new notification for the same
        // location replaces the earlier one.
        notificationManager.notify(location.id.hashCode(), notification)
        Log.d("halo_gps_lite", "sendNotification, ${location.id}")
    }
}
