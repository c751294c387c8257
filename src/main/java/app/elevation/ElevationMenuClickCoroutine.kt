/*
 * Handles an item chosen from the elevation screen's menu. It first asks the advert viewer to show
 * an interstitial if needed, then logs an analytics event for the item and sends it to navigation
 * or the view model. An id that matches no branch only triggers the ad check.
 */
package app.elevation

import app.analytics.Analytics
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import ads.AdvertHolder
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.quanoria.android.apps.terrain.radar.lib.android.R
import com.quanoria.android.apps.terrain.radar.lib.android.ui.elevation.ElevationFragment

suspend fun ElevationFragment.handleElevationMenuClick(itemId: Int) {
        // requireNotNull throws IllegalArgumentException if no advert viewer is set, so every
        // click, including an unmatched id, needs AdvertHolder to be set up first.
        requireNotNull(AdvertHolder.advertViewer).showInterstitialAdIfNeeded()
        when (itemId) {
            R.id.menu_premium -> {
                Analytics.logEvent("TRadarPremiumClick")
                this.findNavController().navigate(R.id.premiumFragment, bundleOf(), null)
            }
            R.id.cancel_download -> {
                Analytics.logEvent("TRadarCancelDownClick")
                this.viewModel.cancelDownload()
            }
            R.id.menu_share -> {
                Analytics.logEvent("TRadarShareClick")
                // Sharing goes through onRouteSelected with the fragment's shareIntents and a
                // lambda that calls shareChart, which renders the chart and captures the map.
                this.viewModel.onRouteSelected(shareIntents) { shareChart() }
            }
            R.id.menu_resolve -> {
                Analytics.logEvent("TRadarResolveClick")
                this.viewModel.onRefresh()
            }
            R.id.menu_map_type -> {
                Analytics.logEvent("TRadarMapTypeClick")
                this.viewModel.cycleMapType()
            }
        }
    }
