/*
 * Builds AdvertViewerConfigImpl from remote config strings, falling back to resource ad units and
 * fixed defaults. Each build call reads remote config and resources again, so a value fetched
 * later shows up only in a later build.
 */
package config

import advert.viewer.AdvertViewerConfigImpl
import app.analytics.Analytics
import app.lifecycle2.AppLifecycleTracker
import com.melralor.gps.coordinates.lite.R
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.seconds

/**
 * Builds the advert viewer's config from the ad units in the resources, each value overridable by
 * the remote config key of the same name.
 */
class ConfigBuilder {
    private fun remote(key: String): String? = Analytics.instance.getRemoteConfigString(key)

    /**
     * A non-null remote value wins; otherwise the resource string is used, or null when it is
     * blank. requireNotNull throws IllegalArgumentException if AppLifecycleTracker has no instance
     * yet.
     */
    private fun unit(key: String, id: Int): String? =
        remote(key) ?: requireNotNull(AppLifecycleTracker.instance).context.getString(id).takeIf { it.isNotBlank() }

    /**
     * A remote value that is not a whole number, such as "3.5", falls back to the default.
     */
    private fun int(key: String, default: Int) = remote(key)?.toIntOrNull() ?: default

    /**
     * Remote values must be ISO-8601 durations: "PT30S" gives 30 seconds, while "30s" parses to
     * null and the default is used.
     */
    private fun duration(key: String, default: Duration) = remote(key)?.let(Duration::parseIsoStringOrNull) ?: default

    /**
     * allowOnlyPreloadedInterstitials is true only when the remote value is "true" in any letter
     * case; a missing key gives false.
     */
    fun build() = AdvertViewerConfigImpl(
        interstitialId = unit("interstitialId", R.string.ad_unit_interstitial),
        rewardedInterstitialId = unit("rewardedInterstitialId", R.string.ad_unit_rewarded_interstitial),
        openId = unit("openId", R.string.ad_unit_open),
        bannerId = unit("bannerId", R.string.ad_unit_banner),
        rewardedId = unit("rewardedId", R.string.ad_unit_rewarded),
        testDevices = emptyList(),
        numberOfClicksToShowInterstitial = int("numberOfClicksToShowInterstitial", 3),
        numberOfInterstitialToShowRewardedInterstitial = int("numberOfInterstitialToShowRewardedInterstitial", 3),
        adReductionAfterRewardedInterstitialInPercent = int("adReductionAfterRewardedInterstitialInPercent", 50),
        numberOfFreezesToShowOpenAd = 0,
        preloadDelay = duration("preloadDelay", 0.seconds),
        loadTimeout = duration("loadTimeout", 10.seconds),
        minTimeBetweenAd = duration("minTimeBetweenAd", 0.seconds),
        allowOnlyPreloadedInterstitials = remote("allowOnlyPreloadedInterstitials").toBoolean(),
        adReductionDuration = duration("adReductionDuration", 24.hours),
        adFreeDuration = duration("adFreeDuration", 24.hours),
        featureUnlockDuration = duration("featureUnlockDuration", 24.hours),
        inlineBannerFrequency = int("inlineBannerFrequency", 10),
        shouldBlockUserIfNoConsent = false,
        openPremiumCallback = null,
        internalBuilder = this
    )
}
