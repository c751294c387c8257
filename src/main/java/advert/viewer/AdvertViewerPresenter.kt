/*
 * Connects the ad controllers to app lifecycle, consent and remote config events, and provides the
 * entry points for banners, consent updates and click-driven interstitials. Construction registers
 * the presenter and its controllers with AppLifecycleTracker, Analytics and ConsentManager, then
 * publishes it as AdvertHolder.advertViewer. The interstitial holder and controller share one
 * adState, and the rewarded-interstitial helper and dialogController share one rewardedController.
 * Dialog results come back through listeners keyed by dialog tag, which onCreated registers again
 * for each created activity.
 */
package advert.viewer

import adstate.AdState
import ads.AdvertHolder
import android.widget.RelativeLayout
import app.ads.AdRemovalState
import app.banner.BannerSizeMode
import com.google.android.ump.UserMessagingPlatform
import app.analytics.Analytics
import app.analytics.RemoteConfigListener
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
import appstate.AppLifecycleObserver
import app.lifecycle2.AppLifecycleTracker
import app.lifecycle2.TimeoutConfig
import banner.BannerController
import app.banner.BannerHolder
import app.banner.BannerManager
import app.core4.CommonUtils
import app.core4.TaggedHolder
import app.consent.ConsentManager
import app.dialog.DurationDialog
import app.dialog.LoadingProgressFragment
import app.dialog.SessionResetter
import format.AdFormat
import app.host.TypedHolder
import app.ads3.AdCountdownController
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import loading.LoadGuard
import presentation.PresentationData
import rewarded.RewardHelper
import rewarded.RewardedController
import runtime.AdvertRuntime

class AdvertViewerPresenter : BillingManager, AppLifecycleObserver, RemoteConfigListener {

    val adListeners = BannerManager()

    val adState = AdState()

    val adStateHolder = TypedHolder(adState)

    /**
     * Built over the same adState and holder that the AdCountdownDialog result listener loads and
     * shows.
     */
    val interstitialController = AdCountdownController(adStateHolder, adState)

    val rewardedController = RewardedController()

    val rewardedInterstitialController = RewardHelper(rewardedController)

    /**
     * Wraps the same rewardedController as the rewarded-interstitial helper; updateConsent stores
     * its pending PresentationData here.
     */
    val dialogController = TaggedHolder(15, rewardedController)

    val bannerController = BannerController()

    /**
     * requireNotNull throws IllegalArgumentException unless AppLifecycleTracker.instance is
     * already set, so the tracker must exist before construction. The presenter is published to
     * AdvertHolder last, after all listeners are registered.
     */
    init {
        requireNotNull(AppLifecycleTracker.instance).addAppStartListener(bannerController, TimeoutConfig(0.1))
        launchConsentSync()
        requireNotNull(AppLifecycleTracker.instance).listeners.add(this)
        Analytics.instance.addRemoteConfigListener(this)
        ConsentManager.instance.let {
            requireNotNull(AppLifecycleTracker.instance).addAppStartListener(it, TimeoutConfig(0.99))
            requireNotNull(AppLifecycleTracker.instance).listeners.add(it)
            // Consent changes reach onConsentChanged, which forwards them to AdvertRuntime.
            it.listeners.add(this)
        }
        AdvertHolder.advertViewer = this
    }

    override fun addBanner(container: RelativeLayout, adaptiveHeight: Boolean, sizeMode: BannerSizeMode) =
        adListeners.addBanner(container, adaptiveHeight, sizeMode)

    /**
     * Returns the raw UMP consent status code, not a yes/no answer, read with the tracker's
     * context.
     */
    override fun shouldAdRequestPersonalizedAds(): Int =
        UserMessagingPlatform.getConsentInformation(requireNotNull(AppLifecycleTracker.instance).context).consentStatus

    override fun state(): AdRemovalState = AdvertRuntime.adRemovalState()

    override suspend fun showPrivacyOptionsForm(activity: FragmentActivity) = advert.showPrivacyOptionsForm(activity)

    override fun onCreated(activity: FragmentActivity) = registerDialogListeners(activity)

    override fun onRemoteConfigChanged() = reloadConfig()

    override fun onConsentChanged() = AdvertRuntime.onConsentChanged()

    /**
     * Resets the session, dismisses ad dialogs still attached to the activity, and attaches result
     * listeners for each dialog tag.
     */
    override fun registerDialogListeners(activity: FragmentActivity) {
        SessionResetter.resetSession()

        // withStarted holds the dismissals until the activity is at least STARTED.
        activity.lifecycleScope.launch {
            // Clear up all ad dialogs that are still shown
            activity.withStarted {
                (activity.supportFragmentManager.findFragmentByTag("RewardedAdDialog") as DurationDialog?)?.dismiss()
                CommonUtils.dismissDialog(activity, "FeatureRewardedSuccessDialog")
                CommonUtils.dismissDialog(activity, "RewardedInterstitialAdSuccessDialog")
                CommonUtils.dismissDialog(activity, "RemoveAdsRewardedSuccessDialog")
                (activity.supportFragmentManager.findFragmentByTag("AdCountdownDialog") as LoadingProgressFragment?)?.dismiss()
            }
        }

        // Registers listeners on all types of dialogs
        activity.supportFragmentManager.setFragmentResultListener(
            "RewardedAdDialog", activity
        ) { _, result ->
            rewardedInterstitialController.onDialogResult(result)
        }
        CommonUtils.setOnDialogResultListener(activity, "FeatureRewardedSuccessDialog") {
            rewardedInterstitialController.onFeatureRewarded()
        }
        CommonUtils.setOnDialogResultListener(activity, "RewardedInterstitialAdSuccessDialog") {
            // The pending completion is cleared right after it runs, so a repeated result does
            // nothing.
            adStateHolder.completion?.invoke()
            adStateHolder.completion = null
        }
        CommonUtils.setOnDialogResultListener(activity, "RemoveAdsRewardedSuccessDialog") {
            // Same one-shot pattern for the completion that updateConsent stores.
            dialogController.data?.completion?.invoke()
            dialogController.data = null
        }

        // With the activity as lifecycle owner, the fragment manager drops this listener when the
        // activity is destroyed, so every new activity must register it again.
        activity.supportFragmentManager.setFragmentResultListener(
            "AdCountdownDialog", activity
        ) { _, _ ->
            val holder = adStateHolder
            val state = holder.adState
            // The ad is loaded only if LoadGuard.beginLoad returns true; the lambda it receives
            // shows the ad through the holder.
            if (LoadGuard.beginLoad(state) { holder.showAd() }) {
                state.loader.load()
            }
        }
    }

    /**
     * Waits on the process-lifecycle scope for AdvertRuntime.awaitConsent, and loads nothing if
     * that returns false. Otherwise hasConsent is read again before each step, and each ad kind is
     * loaded only when its cache is empty.
     */
    fun launchConsentSync() {
        requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycleScope.launch {
            if (AdvertRuntime.awaitConsent()) {
                if (AdvertRuntime.current().hasConsent()) {
                    bannerController.view.load()
                }
                if (AdvertRuntime.current().hasConsent()) {
                    // The rewarded ad is preloaded only if its format is in supportedFormats and
                    // LoadGuard accepts a load with no show callback.
                    val loader = rewardedController.loader
                    if (!loader.cache.isLoaded() &&
                        AdFormat.RewardedAd in AdvertRuntime.current().supportedFormats() &&
                        LoadGuard.beginLoad(rewardedController, null)
                    ) {
                        loader.load()
                    }
                }
                if (AdvertRuntime.current().hasConsent()) {
                    val loader = adState.loader
                    if (!loader.cache.isLoaded() && LoadGuard.beginLoad(adState, null)) {
                        loader.load()
                    }
                }

                // This is the same call onAdClick makes when a click does not lead to an
                // interstitial.
                if (AdvertRuntime.current().hasConsent() && !interstitialController.loader.cache.isLoaded()) {
                    interstitialController.requestAdWithCountdown(null, null)
                }
                // Iterates over a copy of the containers while it re-renders each banner.
                adListeners.containers.toList().forEach(BannerHolder::render)
            }
        }
    }

    /**
     * Without consent, completion2 runs at once and no dialog is loaded. Otherwise the request is
     * stored in dialogController, and completion2 runs later from the
     * RemoveAdsRewardedSuccessDialog result.
     */
    fun updateConsent(shouldShow: Boolean, completion: (Boolean) -> Unit) {
        val hasConsentAtStart = AdvertRuntime.current().hasConsent()
        // Banners are re-rendered only if consent changed between the call and completion; the
        // caller always gets the consent value at the end.
        val completion2: () -> Unit = {
            val hasConsentAtEnd = AdvertRuntime.current().hasConsent()
            if (hasConsentAtStart != hasConsentAtEnd) {
                adListeners.containers.toList().forEach(BannerHolder::render)
            }
            completion(hasConsentAtEnd)
        }
        if (!AdvertRuntime.current().hasConsent()) {
            completion2()
            return
        }

        val holder = dialogController
        holder.data = PresentationData(shouldShow, completion2)
        val controller = holder.controller
        if (LoadGuard.beginLoad(controller) { holder.showAd() }) {
            controller.loader.load()
        }
    }

    /**
     * An interstitial is due when showInterstitialOnNextClick is set or the placement's click
     * count reaches round(sessionCount × threshold), where threshold is clicksForInterstitial or
     * the config default. Example: count 4, sessionCount 1.5 and threshold 3 give round(4.5) = 5,
     * so the ad is not yet due; at count 5 it is.
     */
    fun onAdClick(placementId: String?, clicksForInterstitial: Int?, completion: () -> Unit) {
        val shouldShow = AdvertRuntime.preferences().getBoolean(
            "showInterstitialOnNextClick",
            false
        ) || interstitialController.interstitialKey.count(placementId) >= AdvertRuntime.current().let {
                (it.sessionCount() * (clicksForInterstitial ?: it.config.numberOfClicksToShowInterstitial)).roundToInt()
            }
        // Even when due, the ad is skipped unless the runtime is ready and consent exists, and, if
        // allowOnlyPreloadedInterstitials is set, an interstitial is already cached.
        if (shouldShow && AdvertRuntime.isReady() && AdvertRuntime.current().hasConsent() && (!AdvertRuntime.current().config.allowOnlyPreloadedInterstitials || interstitialController.loader.cache.isLoaded())) {
            // The placement count goes up only when the count triggered the ad, not the forced
            // flag.
            if (!AdvertRuntime.preferences().getBoolean("showInterstitialOnNextClick", false)) {
                interstitialController.interstitialKey.increment(placementId)
            }

            // Clearing the flag before showing limits a forced interstitial to one click.
            val prefs = AdvertRuntime.preferences()
            val editor = prefs.edit()
            editor.putBoolean(
                "showInterstitialOnNextClick",
                false
            )
            editor.apply() // apply in background thread
            interstitialController.requestAdWithCountdown(
                placementId, completion
            )
        } else {
            // When nothing is shown, the caller's completion runs at once, after a preload is
            // requested if no interstitial is cached.
            if (AdvertRuntime.current().hasConsent() && !interstitialController.loader.cache.isLoaded()) {
                interstitialController.requestAdWithCountdown(null, null)
            }
            completion()
        }
    }

    /**
     * Throws ClassCastException if the current config is not an AdvertViewerConfigImpl; otherwise
     * it swaps in a freshly built config and calls refresh.
     */
    override fun reloadConfig() {
        AdvertRuntime.current().let {
            it.config = (it.config as AdvertViewerConfigImpl).internalBuilder.build()
            it.refresh()
        }
    }
}
