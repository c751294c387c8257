/*
 * Declares the advert viewer's settings; two default getters ask AdvertRuntime on every read, and
 * banners wraps bannerId in a new BannerUnits each time.
 */
package advert.viewer

import android.app.Activity
import kotlin.time.Duration
import runtime.AdvertRuntime

enum class AdvertType { Admob }

class BannerUnits(val sKeyBanner: String?)

/** The advert viewer's settings: ad units, frequencies, durations. */
interface AdvertViewerConfig {
    val type: AdvertType
    val interstitialId: String?
    val rewardedInterstitialId: String?
    val openId: String?
    val bannerId: String?
    val rewardedId: String?
    val testDevices: List<String>
    val numberOfClicksToShowInterstitial: Int
    /**
     * With 3, AdCountdownController offers a loaded rewarded interstitial when the shown count is
     * 0, 3, 6 and so on; zero or below never does.
     */
    val numberOfInterstitialToShowRewardedInterstitial: Int
    val adReductionAfterRewardedInterstitialInPercent: Int
    val numberOfFreezesToShowOpenAd: Int
    val preloadDelay: Duration
    val loadTimeout: Duration
    val minTimeBetweenAd: Duration
    val allowOnlyPreloadedInterstitials: Boolean
    /**
     * The countdown dialog receives this as an ISO-8601 string.
     */
    val adReductionDuration: Duration
    val adFreeDuration: Duration
    val featureUnlockDuration: Duration
    val inlineBannerFrequency: Int
    val shouldBlockUserIfNoConsent: Boolean
    val openPremiumCallback: ((Activity) -> Unit)?

    val adsEnabled: Boolean get() = AdvertRuntime.areAdsEnabled()
    val isPremiumUnlocked: Boolean get() = AdvertRuntime.isPremiumUnlocked()
    val banners: BannerUnits get() = BannerUnits(bannerId)
}
