/*
 * Base for loaders that hold at most one loaded ad with a timestamp. reset() discards the ad and
 * has the subclass request a new one. handleResult stores the ad, attaches the full-screen
 * callback and informs adLoadCallback. show() displays the ad only within getValidity().
 */
package app.ads.load

import androidx.fragment.app.FragmentActivity
import app.ads.AdsHelper
import app.ads.state.AdRequestData
import app.ads.state.ErrorResult
import app.ads.state.FoundResult
import app.ads.state.LoadOutcome
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlin.time.Duration

abstract class AdLoader(
    val fullScreenCallback: FullScreenContentCallback,
    val adLoadCallback: (LoadAdError?) -> Unit,
) {
    var loadedAd: Any? = null
    var isLoading = false

    /**
     * Stops reset() from issuing a second request before handleResult clears this flag.
     */
    var isRequestInFlight = false

    var loadedTime: Instant = Clock.System.now()

    abstract fun getValidity(): Duration
    abstract fun requestAd(data: AdRequestData)

    abstract fun presentAd(ad: Any, listener: FullScreenContentCallback)
    abstract fun showAd(ad: Any, activity: FragmentActivity)

    val isAdValid: Boolean
        get() {
            if (loadedAd == null) return false
            // An ad is valid only while its age is below the window. A 1 h window and an ad loaded
            // 30 min ago gives true.
            return getValidity() > Clock.System.now() - loadedTime
        }

    fun show(activity: FragmentActivity) {
        // A missing or expired ad, or any exception from showAd, is reported as a show failure on
        // the full-screen callback instead of being thrown.
        runCatching {
            require(isAdValid) { "Ad has to be loaded" }
            showAd(requireNotNull(loadedAd), activity)
        }.onFailure {
            fullScreenCallback.onAdFailedToShowFullScreenContent(
                AdsHelper.createAdError(it.message.toString())
            )
        }
    }

    fun reset() {
        loadedAd = null
        isLoading = false
        if (isRequestInFlight) return
        // An exception from requestAd and an absent request both end as an ErrorResult, so
        // adLoadCallback hears of them at once.
        val request = AdsHelper.takeRequest { }
        if (request != null) {
            isRequestInFlight = true
            runCatching {
                requestAd(request)
            }.onFailure { error ->
                val info = AdsHelper.createError(error.message.toString())
                handleResult(ErrorResult(info))
            }
        } else {
            val info = AdsHelper.createError("adRequest is NULL")
            handleResult(ErrorResult(info))
        }
    }

    fun handleResult(outcome: LoadOutcome) {
        isRequestInFlight = false
        // Results that arrive while a valid ad is held or isLoading is set are dropped without any
        // callback.
        if (isAdValid || isLoading) return
        loadedTime = Clock.System.now()
        val error = when (outcome) {
            is ErrorResult -> outcome.error
            is FoundResult -> {
                loadedAd = outcome.ad
                presentAd(outcome.ad, fullScreenCallback)
                null
            }
        }
        adLoadCallback.invoke(error)
    }
}
