package app.preview

import ads.AdvertHolder
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded

/**
 * Shows an interstitial ad if needed, then loads the current image
 * when the load-image item was clicked.
 *
 * @param fragment The page fragment holding the view model.
 */
class AdClickCoroutine(
    val itemId: Int,
    val fragment: PreviewPageFragment
) {

    suspend fun run() {

        // Throws if AdvertHolder has no viewer, before any image is loaded.
        requireNotNull(AdvertHolder.advertViewer)
            .showInterstitialAdIfNeeded()

        // Any other item only triggers the ad.
        if (itemId == 2131362555) {
            val image = fragment.viewModel.previewState.value
            // With no current image, the click does nothing beyond the ad.
            if (image != null) {
                fragment.loadImage(image)
            }
        }
    }
}
