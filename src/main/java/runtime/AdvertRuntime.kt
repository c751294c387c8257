package runtime

import adrequest.AdMobRequest
import adrequest.AdType
import advert.viewer.AdvertViewerConfig
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.ads.AdRemovalState
import app.ads.logAdEvent
import app.consent.ConsentManager
import app.lifecycle2.AppLifecycleTracker
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import config.ConfigBuilder
import format.AdFormat
import kotlin.math.roundToLong
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

/**
 * The ads runtime (also named ads.AdsManager, app.admanager.AdsManager and adsdk.Ads): the config,
 * consent, the ad-free and ad-reduction rewards, and the requests the ad loaders send.
 */
object AdvertRuntime {
    var config: AdvertViewerConfig = ConfigBuilder().build()

    /** Counts consent changes, so awaitConsent can wait for the next one. */
    private val consentChanges = MutableStateFlow(0)

    private val context: Context
        get() = requireNotNull(AppLifecycleTracker.instance).context

    fun current(): AdvertRuntime = this

    fun settings(): AdvertRuntime = this

    fun preferences(): SharedPreferences = context.getSharedPreferences("ads-lib-android", Context.MODE_PRIVATE)

    fun isReady(): Boolean = currentActivity() != null

    fun currentActivity(): FragmentActivity? = AppLifecycleTracker.instance?.currentActivity

    fun hasConsent(): Boolean = ConsentManager.instance.canRequestAds()

    fun onConsentChanged() {
        consentChanges.value++
    }

    /** Returns once ads may be requested: at once with consent given, else after a consent change gives it. */
    suspend fun awaitConsent(): Boolean {
        consentChanges.first { hasConsent() }
        return hasConsent()
    }

    /** The formats that have an ad unit configured. */
    fun supportedFormats(): Set<AdFormat> = AdFormat.values().filterTo(mutableSetOf()) { unitId(it) != null }

    fun unitId(format: AdFormat): String? = when (format) {
        AdFormat.Banner -> config.bannerId
        AdFormat.Interstitial -> config.interstitialId
        AdFormat.RewardedInterstitial -> config.rewardedInterstitialId
        AdFormat.RewardedAd -> config.rewardedId
        AdFormat.AppOpen -> config.openId
    }

    /** Scales the clicks between interstitials: while an ad reduction runs, they are spread by its percentage. */
    fun sessionCount(): Double =
        if (isActive(KEY_REDUCTION_UNTIL)) 100.0 / (100 - config.adReductionAfterRewardedInterstitialInPercent).coerceAtLeast(1) else 1.0

    fun areAdsEnabled(): Boolean = !isPremiumUnlocked() && !isActive(KEY_AD_FREE_UNTIL)

    /** Premium (as the billing facade tells it) removes ads. */
    fun isPremiumUnlocked(): Boolean = app.billing.util.FlexibleOperator.instance?.isPurchased() == true

    /**
     * Ads removed by a rewarded ad, for the time left; without premium, remove-ads by a rewarded ad
     * is offered while ads show and a rewarded ad may be requested.
     */
    fun adRemovalState(): AdRemovalState = when {
        isPremiumUnlocked() -> AdRemovalState.AdRemovalNone
        isActive(KEY_AD_FREE_UNTIL) ->
            AdRemovalState.AdRemovalActive((preferences().getLong(KEY_AD_FREE_UNTIL, 0L) - System.currentTimeMillis()).milliseconds)
        hasConsent() && AdFormat.RewardedAd in supportedFormats() -> AdRemovalState.AdRemovalOffer(config.adFreeDuration)
        else -> AdRemovalState.AdRemovalNone
    }

    fun grantAdRemoval() = grant(KEY_AD_FREE_UNTIL, config.adFreeDuration)

    fun grantAdReduction() = grant(KEY_REDUCTION_UNTIL, config.adReductionDuration)

    private fun grant(key: String, duration: Duration) =
        preferences().edit().putLong(key, System.currentTimeMillis() + duration.inWholeMilliseconds).apply()

    private fun isActive(key: String) = preferences().getLong(key, 0L) > System.currentTimeMillis()

    fun refresh() {
        Log.d("halo_ads_lib", "Config refreshed: $config")
    }

    /** The request for an ad, or null when no ad may be requested (no consent, or ads removed). */
    fun buildRequest(onFail: (LoadAdError) -> Unit): Any? = runCatching {
        if (hasConsent() && areAdsEnabled()) AdMobRequest(AdRequest.Builder().build()) else null
    }.onFailure { onFail(createFailure(it.message.toString())) }.getOrNull()

    fun createFailure(message: String) = LoadAdError(69, message, "MError", null, null)

    fun reportLoadResult(type: AdType, error: LoadAdError?) = logAdEvent(type.name, false, error, null)

    private const val KEY_AD_FREE_UNTIL = "adFreeUntil"
    private const val KEY_REDUCTION_UNTIL = "adReductionUntil"
}
