/*
 * Holds every ad setting the viewer reads through AdvertViewerConfig, plus the builder that
 * produced them. The presenter's reloadConfig casts the current config to this type and calls
 * internalBuilder.build() to replace it after remote config changes.
 */
package advert.viewer

import android.app.Activity
import config.ConfigBuilder
import kotlin.time.Duration

/**
 * Only type has a default value; as a data class, equality and copy cover every field, including
 * the callback and the builder.
 */
data class AdvertViewerConfigImpl(
    override val type: AdvertType = AdvertType.Admob, override val interstitialId: String?, override val rewardedInterstitialId: String?, override val openId: String?, override val bannerId: String?, override val rewardedId: String?, override val testDevices: List<String>, override val numberOfClicksToShowInterstitial: Int, override val numberOfInterstitialToShowRewardedInterstitial: Int, override val adReductionAfterRewardedInterstitialInPercent: Int, override val numberOfFreezesToShowOpenAd: Int, override val preloadDelay: Duration, override val loadTimeout: Duration, override val minTimeBetweenAd: Duration, override val allowOnlyPreloadedInterstitials: Boolean, override val adReductionDuration: Duration, override val adFreeDuration: Duration, override val featureUnlockDuration: Duration, override val inlineBannerFrequency: Int, override val shouldBlockUserIfNoConsent: Boolean, override val openPremiumCallback: ((Activity) -> Unit)?, val internalBuilder: ConfigBuilder
) : AdvertViewerConfig
