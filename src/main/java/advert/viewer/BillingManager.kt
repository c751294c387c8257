package advert.viewer

import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import app.ads.AdRemovalState
import app.banner.BannerSizeMode
import listener.ConsentChangeListener

/**
 * The advert viewer the screens inject (also named adviewer.AdvertViewer): banners, consent,
 * remove-ads state; the interstitials go through showInterstitialAdIfNeeded.
 */
interface BillingManager : ConsentChangeListener {
    fun addBanner(container: RelativeLayout, adaptiveHeight: Boolean, sizeMode: BannerSizeMode)

    /** The user's consent status (3: obtained, so the privacy options apply). */
    fun shouldAdRequestPersonalizedAds(): Int

    fun state(): AdRemovalState

    suspend fun showPrivacyOptionsForm(activity: FragmentActivity)

    /** Clears stale ad dialogs of [activity] and listens for the results of its ad dialogs. */
    fun registerDialogListeners(activity: FragmentActivity)

    fun reloadConfig()
}
