/*
 * Runs one ad load from request to display: load() reuses a still-valid cached ad or asks the
 * loader for a fresh one, and the loader reports back through onAdLoadComplete. When the state is
 * ready, completion waits out the rest of the reload delay and then shows the ad through an
 * AdLoadTask. Every other ending goes through deliverError. stateProvider is read anew at each
 * step, so the state can change between calls.
 */
package app.ads.load

import androidx.lifecycle.lifecycleScope
import app.R
import app.ads.AdsHelper
import app.ads.state.ActivityReady
import app.ads.state.AdFailure
import app.ads.state.AdRequest
import app.ads.state.BannerAdRequest
import app.ads.state.InterstitialAdRequest
import app.ads.state.LoadResult
import app.ads.state.NativeAdRequest
import app.ads.state.RewardAdRequest
import app.ads3.AdLoaderImpl
import app.fullscreen.FullScreenAdLoader
import app.dialog.SessionResetter
import app.dialog.action.DialogActions
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

internal class AdLoadManager(
    val adRequest: AdRequest,
    val stateProvider: () -> LoadResult?,
    val loadCallback: (AdError?) -> Unit,
) {
    /**
     * Start time of the latest load() call. The epoch default means the reload delay counts as
     * already passed if completion arrives before any load.
     */
    var lastLoadInstant: Instant = Instant.fromEpochMilliseconds(0L)

    /**
     * Every variant sends its content events and load results back into this manager.
     */
    val loader: AdLoader = when (adRequest) {
        is NativeAdRequest ->
            // the trailing argument selects the native variant of the loader
            AdLoaderImpl(AdContentCallback(0, this), this::onAdLoadComplete, adRequest.key, 0)
        is BannerAdRequest ->
            AdLoaderImpl(AdContentCallback(0, this), this::onAdLoadComplete)
        is InterstitialAdRequest ->
            FullScreenAdLoader(AdContentCallback(0, this), this::onAdLoadComplete)
        is RewardAdRequest ->
            AdLoaderImpl(AdContentCallback(0, this), this::onAdLoadComplete, adRequest.key)
    }

    /**
     * Last step of every failed or abandoned load: it clears the shared busy flag and resets the
     * session before the caller hears the result, where null means no error.
     */
    fun deliverError(error: AdError?) {
        AdsHelper.isBusy = false
        SessionResetter.resetSession()
        loadCallback.invoke(error)
    }

    fun load() {
        // A failure state becomes a load error and completes at once, skipping the loader. A ready
        // activity gets the timeout task and a loading dialog.
        when (val state = stateProvider.invoke()) {
            is AdFailure -> return onAdLoadComplete(
                LoadAdError(69, state.error.message, "MError", state.error, null)
            )
            is ActivityReady -> {
                val lifecycleOwner = state.activity
                SessionResetter.startTimeout(lifecycleOwner, AdLoadTask(this, 0))

                DialogActions.showLoading(
                    lifecycleOwner,
                    "AdLoader",
                    lifecycleOwner.getString(R.string.dialog_text_loading_ad)
                )
            }
            null -> {}
        }
        lastLoadInstant = Clock.System.now()
        // A cached ad that is still inside its validity window completes right away, with no new
        // request.
        if (loader.isAdValid) {
            onAdLoadComplete(null)
        } else {
            loader.loadedAd = null
            loader.isLoading = true
            loader.reset()
        }
    }

    fun onAdLoadComplete(error: LoadAdError?) {
        var result: AdError? = error
        AdsHelper.logLoad(adRequest.adUnitId(), error)
        if (result == null) {
            val state = stateProvider.invoke()
            if (state is AdFailure) {
                result = state.error
            } else if (state is ActivityReady) {
                val lifecycleOwner = state.activity
                AdsHelper.resetLoadState()
                val scope = lifecycleOwner.lifecycleScope
                // Time left of the reload delay, measured from the start of the load. With a 3 s
                // delay and a load that began 1 s ago, the task waits 2 s.
                val remainingDelay =
                    lastLoadInstant - Clock.System.now() + AdsHelper.config().settings.reloadDelay
                val task = AdLoadTask(this, 1)
                if (remainingDelay.isPositive()) {
                    // This runs in the activity's lifecycle scope, so the show task is dropped if
                    // that lifecycle ends during the wait.
                    scope.launch {
                        delay(remainingDelay)
                        task()
                    }
                    return
                }
                task()
                return
            }else{
                result = null
            }
        }
        deliverError(result)
    }
}
