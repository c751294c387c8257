package loading

import adrequest.AdMobRequest
import adrequest.AdType
import app.lifecycle2.AppLifecycleTracker
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import format.AdFormat
import runtime.AdvertRuntime

/** The loaded ad of one format, kept until it is shown. */
class AdCache {
    var ad: Any? = null

    fun isLoaded(): Boolean = ad != null

    fun take(): Any? = ad.also { ad = null }
}

/** Loads one full-screen ad format through the ads client; [onFinished] runs after each load, loaded or not. */
class AdLoader(val format: AdFormat, private val onFinished: () -> Unit) {
    val cache = AdCache()
    var isLoading = false
        private set

    private val type = when (format) {
        AdFormat.Interstitial -> AdType.InterstitialAd
        AdFormat.RewardedAd -> AdType.RewardedAd
        AdFormat.AppOpen -> AdType.OpenAd
        else -> AdType.RewardedInterstitialAd
    }

    fun load() {
        if (isLoading || cache.isLoaded()) return
        val context = requireNotNull(AppLifecycleTracker.instance).context
        val unitId = AdvertRuntime.unitId(format)
        val request = (AdvertRuntime.buildRequest { } as? AdMobRequest)?.request
        // Without a unit, consent or ads enabled nothing is requested, and the load ends as failed.
        if (unitId == null || request == null) return finish(null, AdvertRuntime.createFailure("adRequest is NULL"))
        isLoading = true
        when (format) {
            AdFormat.Interstitial -> InterstitialAd.load(context, unitId, request, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) = finish(ad, null)
                override fun onAdFailedToLoad(error: LoadAdError) = finish(null, error)
            })
            AdFormat.RewardedAd -> RewardedAd.load(context, unitId, request, object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) = finish(ad, null)
                override fun onAdFailedToLoad(error: LoadAdError) = finish(null, error)
            })
            AdFormat.AppOpen -> AppOpenAd.load(context, unitId, request, object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) = finish(ad, null)
                override fun onAdFailedToLoad(error: LoadAdError) = finish(null, error)
            })
            else -> RewardedInterstitialAd.load(context, unitId, request, object : RewardedInterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedInterstitialAd) = finish(ad, null)
                override fun onAdFailedToLoad(error: LoadAdError) = finish(null, error)
            })
        }
    }

    fun finish(ad: Any?, error: LoadAdError?) {
        isLoading = false
        cache.ad = ad
        AdvertRuntime.reportLoadResult(type, error)
        onFinished()
    }
}

/** One full-screen ad format: its loader, and what runs once its load ends. */
abstract class AdController(format: AdFormat) {
    var onReady: (() -> Unit)? = null

    val loader = AdLoader(format) { takeReady()?.invoke() }

    fun takeReady(): (() -> Unit)? = onReady.also { onReady = null }

    /**
     * Shows the loaded ad on the current activity and preloads the next; [onDismissed] gets whether
     * the reward was earned, and runs at once when there is no ad or no activity.
     */
    fun show(onDismissed: (Boolean) -> Unit) {
        val activity = AdvertRuntime.currentActivity()
        val ad = loader.cache.take()
        if (activity == null || ad == null) return onDismissed(false)
        var rewarded = false
        val callback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                onDismissed(rewarded)
                loader.load()
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) = onDismissed(false)
        }
        when (ad) {
            is AppOpenAd -> ad.apply { fullScreenContentCallback = callback }.show(activity)
            is InterstitialAd -> ad.apply { fullScreenContentCallback = callback }.show(activity)
            is RewardedAd -> ad.apply { fullScreenContentCallback = callback }.show(activity) { rewarded = true }
            is RewardedInterstitialAd -> ad.apply { fullScreenContentCallback = callback }.show(activity) { rewarded = true }
        }
    }
}

object LoadGuard {
    /**
     * Hands [onReady] to the controller. With an ad loaded it runs at once and false is returned;
     * otherwise true tells the caller to start the load, unless one is already running.
     */
    fun beginLoad(controller: AdController, onReady: (() -> Unit)?): Boolean {
        if (onReady != null) controller.onReady = onReady
        if (controller.loader.cache.isLoaded()) {
            controller.takeReady()?.invoke()
            return false
        }
        return !controller.loader.isLoading
    }
}
