package app.dialogs

import androidx.core.os.bundleOf
import app.analytics.Analytics
import app.location4.NewLocationData
import app.location4.SavedLocationData
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.map.MapFragment
import com.melralor.gps.coordinates.lite.ui.saved.SavedFragment

/** Shared callback whose behaviour is selected by [kind]. */
class ActionLambda(
    val target: Any,
    val kind: Int,
    val extra: Any?,
) : (Any?) -> Any? {
    /**
     * Each kind expects fixed runtime types for target, extra and p1, and the casts throw
     * ClassCastException on a mismatch. The kinds other than 1 to 3 (and the branches of 1 and 2
     * whose parts are not built) wait in ActionLambdaOutOfBuild.kt.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        1 -> {
            val fragment = target as MapFragment
            val locationData = extra as NewLocationData
            val itemId = p1 as Int
            if (itemId == R.id.menu_map_save) {
                Analytics.logEvent("MapSaveLocationClick")
                fragment.routing.showNameTagsDialog(locationData)
            } else if (itemId == R.id.menu_map_navigate_with_compass) {
                Analytics.logEvent("MapNavigateNewWithCompassClick")
                fragment.routing.navigateToTargetLatLng(locationData.coordinate.latLng)
            } else if (itemId == R.id.menu_map_open_in_terrain_radar) {
                Analytics.logEvent("MapTerrainRadarNewClick")
                fragment.routing.navigateToLatLng(locationData.coordinate.latLng)
            }
            // A menu id that matches no branch does nothing and records no analytics event.
            Unit
        }
        2 -> {
            val fragment = target as MapFragment
            val savedLocation = extra as SavedLocationData
            val itemId = p1 as Int
            if (itemId == R.id.menu_map_rename) {
                Analytics.logEvent("MapRenameLocationClick")
                fragment.routing.showNameTagsDialog(savedLocation)
            } else if (itemId == R.id.menu_map_open_in_terrain_radar) {
                Analytics.logEvent("MapTerrainRadarSavedClick")
                fragment.routing.navigateToLatLng(savedLocation.coordinate.latLng)
            } else if (itemId == R.id.menu_map_navigate_with_compass) {
                Analytics.logEvent("MapNavigateSavedWithCompassClick")
                fragment.routing.navigateToTargetLatLng(savedLocation.coordinate.latLng)
            } else if (itemId == R.id.menu_map_delete) {
                Analytics.logEvent("MapDeleteLocationClick")
                fragment.routing.showDeleteRouteDialog(savedLocation)
            }
            Unit
        }
        3 -> {
            val fragment = target as SavedFragment
            val savedLocation = extra as SavedLocationData
            val itemId = p1 as Int
            if (itemId == R.id.menu_saved_open_in_maps) {
                Analytics.logEvent("OpenInMapsClick")
                fragment.routing.navigate(
                    2131362455,
                    bundleOf(Pair("locationData", savedLocation)),
                )
            } else if (itemId == R.id.menu_saved_rename) {
                Analytics.logEvent("SavedRenameClick")
                fragment.routing.showNameTagsDialog(savedLocation)
            } else if (itemId == R.id.menu_saved_delete) {
                Analytics.logEvent("SavedDeleteLocationClick")
                fragment.routing.showDeleteRouteDialog(savedLocation)
            } else if (itemId == R.id.map_navigate_with_compass) {
                Analytics.logEvent("SavedNavigateWithCompassClick")
                fragment.routing.navigateToTargetLatLng(savedLocation.coordinate.latLng)
            } else if (itemId == R.id.menu_saved_open_in_terrain_radar) {
                Analytics.logEvent("SavedTerrainRadarClick")
                fragment.routing.navigateToLatLng(savedLocation.coordinate.latLng)
            }
            Unit
        }
        else -> error("ActionLambda kind $kind is not in the build (ActionLambdaOutOfBuild.kt)")
    }
}
