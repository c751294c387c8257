/*
 * Dispatches a click on the front screen by view id. Each handled id logs its own analytics event
 * and then starts its action. Most buttons hand a numbered FrontActionHandler to the fragment's
 * collector. The SOS button first goes through the permission check. The load-location, accuracy
 * and compass views go straight to routing. An id that matches no branch does nothing beyond the
 * ad step.
 */
package app.front.coroutines

import androidx.lifecycle.lifecycleScope
import app.analytics.Analytics
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.front.FrontFragment
import kotlinx.coroutines.launch

class FrontClickCoroutine(private val fragment: FrontFragment, private val viewId: Int) {
    suspend fun execute() {
        // Runs before the id is checked, so every click, handled or not, passes through the
        // interstitial step first.
        fragment.advertViewer.showInterstitialAdIfNeeded()
        when (viewId) {
            R.id.terrain_radar_button -> {
                Analytics.logEvent("FrontTerrainRadarClick")
                // The number given to FrontActionHandler selects its action, so each button must
                // keep its own number.
                fragment.launchCollector(FrontActionHandler(fragment, 4))
            }
            R.id.help_button -> {
                Analytics.logEvent("FrontHelpClick")
                fragment.launchCollector(FrontActionHandler(fragment, 3))
            }
            R.id.save_picture_location -> {
                Analytics.logEvent("SaveNewPhotoLocationClick")
                fragment.launchCollector(FrontActionHandler(fragment, 7))
            }
            R.id.share_current_location -> {
                Analytics.logEvent("ShareCurrentLocationClick")
                fragment.launchCollector(FrontActionHandler(fragment, 5))
            }
            R.id.save_new_location -> {
                Analytics.logEvent("SaveNewLocationClick")
                fragment.launchCollector(FrontActionHandler(fragment, 6))
            }
            R.id.front_load_location_button -> {
                Analytics.logEvent("CustomLocationClick")
                fragment.routing.showLatLngDialog()
            }
            R.id.sos_button -> {
                Analytics.logEvent("SosClick")
                val handler = FrontActionHandler(fragment, 8)
                // The SOS check runs in the view lifecycle scope, so it is cancelled if the
                // fragment's view is destroyed while it waits for permission or GPS.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    PermissionCheckCoroutine(fragment, handler).execute()
                }
            }
            R.id.location0 -> {
                Analytics.logEvent("LocationAccuracyClick")
                fragment.routing.showGpsConnectionGuideDialog()
            }
            R.id.angle -> {
                Analytics.logEvent("FrontCompassClick")
                // Reads the latest value without waiting; if no location has arrived yet, the safe
                // calls pass null as the target.
                val data = fragment.viewModel.locationFlow.value
                fragment.routing.navigateToTargetLatLng(data?.coordinate?.latLng)
            }
        }
    }
}
