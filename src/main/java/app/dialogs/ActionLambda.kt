package app.dialogs

import androidx.core.os.bundleOf
import app.analytics.Analytics
import app.location4.SavedLocationData
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.saved.SavedFragment

/** Shared callback whose behaviour is selected by [kind]. */
class ActionLambda(
    val target: Any,
    val kind: Int,
    val extra: Any?,
) : (Any?) -> Any? {
    /**
     * Each kind expects fixed runtime types for target, extra and p1, and the casts throw
     * ClassCastException on a mismatch. The kinds other than 3 wait in ActionLambdaOutOfBuild.kt.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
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
