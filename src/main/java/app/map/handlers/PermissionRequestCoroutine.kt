/*
 * Awaits background location permission, then notification permission, and opens the radius dialog
 * for the place only if both are granted.
 */
package app.map.handlers

import app.location4.SavedLocationData
import com.melralor.gps.coordinates.lite.ui.map.MapFragment

internal suspend fun MapFragment.requestPermissionsAndShowRadius(location: SavedLocationData) {
    if (!backgroundLocationPermissionHandler.awaitPermissionResult()) return
    if (!notificationPermissionHandler.awaitPermissionResult()) return
    routing.showRadiusDialog(location)
}
