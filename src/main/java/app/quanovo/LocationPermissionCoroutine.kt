package app.quanovo

import com.melralor.gps.coordinates.lite.model.data.SavedLocationData
import com.melralor.gps.coordinates.lite.ui.saved.SavedFragment

suspend fun SavedFragment.handleLocationPermission(location: SavedLocationData) {
    // Background location must be granted before notification permission is asked. The radius
    // dialog opens only when both requests succeed.
    if (!backgroundLocationPermissionHandler.request()) {
        return
    }

    if (notificationPermissionHandler.request()) {
        routeNavigator.showRadiusDialog(location)
    }
}
