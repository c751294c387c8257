package app.front.coroutines

import androidx.lifecycle.lifecycleScope
import app.analytics.Analytics
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.front.FrontFragment
import kotlinx.coroutines.launch

class FrontClickCoroutine(private val fragment: FrontFragment, private val viewId: Int) {
    suspend fun execute() {
        // Runs before the view id is checked, so every click, even on an unmatched id, may show an
        // interstitial first.
        fragment.advertViewer.showInterstitialAdIfNeeded()
        when (viewId) {
            R.id.terrain_radar_button -> {
                Analytics.log("FrontTerrainRadarClick")
                // The number given to FrontClickHandler selects its action, so each button must
                // keep its own number.
                fragment.launchCollector(FrontClickHandler(fragment, 4))
            }
            R.id.help_button -> {
                Analytics.log("FrontHelpClick")
                fragment.launchCollector(FrontClickHandler(fragment, 3))
            }
            R.id.save_picture_location -> {
                Analytics.log("SaveNewPhotoLocationClick")
                fragment.launchCollector(FrontClickHandler(fragment, 7))
            }
            R.id.share_current_location -> {
                Analytics.log("ShareCurrentLocationClick")
                fragment.launchCollector(FrontClickHandler(fragment, 5))
            }
            R.id.save_new_location -> {
                Analytics.log("SaveNewLocationClick")
                fragment.launchCollector(FrontClickHandler(fragment, 6))
            }
            R.id.front_load_location_button -> {
                Analytics.log("CustomLocationClick")
                fragment.routing.showLatLngDialog()
            }
            R.id.sos_button -> {
                Analytics.log("SosClick")
                val handler = FrontClickHandler(fragment, 8)
                // Only SOS goes through the permission check before its handler runs, and it runs
                // in the view's lifecycle scope.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    PermissionCheckCoroutine(fragment, handler).execute()
                }
            }
            R.id.location0 -> {
                Analytics.log("LocationAccuracyClick")
                fragment.routing.showLocationAccuracyDialog()
            }
            R.id.angle -> {
                Analytics.log("FrontCompassClick")
                // If there is no current location yet, null is passed as the target.
                val data = fragment.viewModel.locationFlow.value
                fragment.routing.navigateToTargetLatLng(data?.coordinate?.latLng)
            }
        }
    }
}
