/*
 * Handles a tap on the details screen, first waiting while any needed interstitial ad is shown.
 * Logout is launched as a coroutine through the view model. Delete account only opens a dialog
 * built from string resources, so the deletion itself is not started here. Any other view id only
 * shows the ad.
 */
package authdetails

import ads.AdvertHolder
import app.analytics.Analytics
import app.ui.util.MiscHelpers
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.quanoria.android.apps.auth.lib.android.R
import com.quanoria.android.apps.auth.lib.android.ui.details.DetailsFragment
import dialogs.LocationUtils

/**
 * Shows an interstitial ad if needed, then handles the click on the logout or delete account button.
 */
suspend fun handleDetailsClick(viewId: Int, detailsFragment: DetailsFragment) {
    // requireNotNull throws IllegalArgumentException when no advert viewer is set, so the click is
    // then not handled at all.
    val advertViewer = requireNotNull(AdvertHolder.advertViewer)
    advertViewer.showInterstitialAdIfNeeded()

    if (viewId == R.id.bLogout) {
        Analytics.logEvent("LogoutClick")
        detailsFragment.viewModel.launch { performLogout(detailsFragment) }
    } else if (viewId == R.id.bDeleteAccount) {
        Analytics.logEvent("DeleteAccountClick")
        val stringFromFragment = MiscHelpers.getStringFromFragment(R.string.TextDeleteAccount, detailsFragment)
        val stringFromFragment2 = MiscHelpers.getStringFromFragment(R.string.TextDeleteAccount, detailsFragment)
        val stringNo = MiscHelpers.getStringFromFragment(R.string.TextNo, detailsFragment)
        LocationUtils.showDialog(192, null, "AuthDeleteAccountDialog", stringFromFragment, MiscHelpers.getStringFromFragment(R.string.TextActionDeleteAccount, detailsFragment), stringFromFragment2, stringNo, detailsFragment)
    }
}
