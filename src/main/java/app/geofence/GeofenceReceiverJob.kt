/*
 * Handles a geofence broadcast by parsing the triggering ids, notifying for each matching saved
 * item that passes shouldNotify, and storing the current instant under a per-item preference key.
 * Any thrown failure ends the loop and is logged and recorded, not rethrown.
 */
package app.geofence

import android.content.Intent
import android.util.Log
import com.melralor.gps.coordinates.lite.model.notification.GeofenceReceiver
import kotlinx.datetime.Clock

internal suspend fun GeofenceReceiverJob(receiver: GeofenceReceiver, intent: Intent) {
    try {
        val triggeringIds = GeofenceReceiver.parseGeofencingEvent(receiver, intent).getOrThrow()
        val routeItems = receiver.dataManager.getAllItems()
        val triggeringRouteItems = routeItems.filter { it.id in triggeringIds }
        for (routeItem in triggeringRouteItems) {
            if (GeofenceReceiver.shouldNotify(receiver, routeItem.id)) {
                // A failed send throws here, so this item's timestamp and all later items are
                // skipped.
                GeofenceReceiver.sendNotification(receiver, routeItem).getOrThrow()
            }
            // Runs whether or not a notification was sent.
            val editor = receiver.sharedPreferences.edit()
            editor.putString(
                /* key = */ "GeofenceTime_" + routeItem.id,
                /* value = */ Clock.System.now().toString()
            )
            editor.apply()
        }
    } catch (e: Throwable) {
        Log.d("halo_gps_lite", e.toString(), e)
        receiver.firebaseManager.recordException(e, emptyMap())
    }
}
