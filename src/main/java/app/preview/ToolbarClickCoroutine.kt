/*
 * Handles toolbar clicks on the preview screen by first awaiting a possible interstitial ad and
 * then logging and starting the share or swap action that matches the item id.
 */
package app.preview

import ads.AdvertHolder
import app.analytics.Analytics
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.quanoria.android.apps.photo.explorer.lib.android.R
import com.quanoria.android.apps.photo.explorer.lib.android.ui.PreviewFragment

class ToolbarClickCoroutine(
    val itemId: Int,
    val fragment: PreviewFragment
) {

    suspend fun run() {

        // The ad check suspends before the click is handled, and a missing advert viewer throws,
        // so the analytics event and the action are then skipped.
        requireNotNull(AdvertHolder.advertViewer)
            .showInterstitialAdIfNeeded()

        // Item ids other than the two below do nothing once the ad check has finished.
        when (itemId) {

            R.id.action_share_image -> {
                Analytics.logEvent("ShareImageClick")
                fragment.viewModel.shareImage()
            }

            R.id.action_swap_photo_mode -> {
                Analytics.logEvent("SwapPhotoModeClick")
                fragment.viewModel.swapPhotoMode()
            }
        }
    }
}
