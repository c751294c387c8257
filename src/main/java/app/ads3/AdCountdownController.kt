package app.ads3

import adstate.AdState
import android.content.SharedPreferences
import androidx.core.os.bundleOf
import app.dialog.LoadingProgressFragment
import app.host.TypedHolder
import format.AdFormat
import loading.AdController
import loading.LoadGuard
import runtime.AdvertRuntime

/** Clicks per placement since its last interstitial, and the interstitials shown, kept in the ads preferences. */
class InterstitialKey(private val preferences: () -> SharedPreferences) {
    /** Counts this click of [placementId] and returns the clicks since its last interstitial. */
    fun count(placementId: String?): Int {
        val clicks = preferences().getInt(CLICKS + placementId, 0) + 1
        preferences().edit().putInt(CLICKS + placementId, clicks).apply()
        return clicks
    }

    /** An interstitial was shown for [placementId]: its clicks start again. */
    fun increment(placementId: String?) {
        preferences().edit().putInt(CLICKS + placementId, 0).putInt(SHOWN, shown() + 1).apply()
    }

    fun shown(): Int = preferences().getInt(SHOWN, 0)

    private companion object {
        const val CLICKS = "interstitialClicks_"
        const val SHOWN = "interstitialsShown"
    }
}

/**
 * The interstitial. Every numberOfInterstitialToShowRewardedInterstitial-th one is offered as the
 * rewarded interstitial, when one is loaded, after the countdown dialog.
 */
class AdCountdownController(val holder: TypedHolder, val adState: AdState) : AdController(AdFormat.Interstitial) {
    val interstitialKey = InterstitialKey { AdvertRuntime.preferences() }

    /** With no [completion] this only preloads; otherwise the ad shows and [completion] runs once it is closed. */
    fun requestAdWithCountdown(placementId: String?, completion: (() -> Unit)?) {
        if (completion == null) {
            if (LoadGuard.beginLoad(this, null)) loader.load()
            return
        }
        val activity = AdvertRuntime.currentActivity() ?: return completion()
        val every = AdvertRuntime.config.numberOfInterstitialToShowRewardedInterstitial
        if (every > 0 && interstitialKey.shown() % every == 0 && adState.loader.cache.isLoaded()) {
            holder.completion = completion
            LoadingProgressFragment().apply {
                arguments = bundleOf("duration" to AdvertRuntime.config.adReductionDuration.toIsoString())
            }.show(activity.supportFragmentManager, activity, "AdCountdownDialog")
        } else if (LoadGuard.beginLoad(this) { show { completion() } }) {
            loader.load()
        }
    }
}
