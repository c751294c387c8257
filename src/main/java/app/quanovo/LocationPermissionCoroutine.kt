/*
 * Suspends on the background location permission result, then on the notification permission
 * result. It opens the radius dialog only when both are granted.
 */
package app.quanovo

import app.location4.SavedLocationData
import com.melralor.gps.coordinates.lite.ui.saved.SavedFragment

suspend fun SavedFragment.handleLocationPermission(location: SavedLocationData) {
    // A refused background permission returns before notification permission is ever requested.
    if (!backgroundLocationPermissionHandler.awaitPermissionResult()) {
        return
    }

    if (notificationPermissionHandler.awaitPermissionResult()) {
        routing.showRadiusDialog(location)
    }
}
