/*
 * Keeps one banner ad inside a container RelativeLayout and ties it to the host activity's
 * lifecycle. The ad view's tag stores the load result, and currentState turns the container's
 * single child into a BannerState. render runs on every start. It creates and loads an AdView when
 * the container is empty, retries after a failure, or removes everything when ads are disabled.
 * loadAd builds the request through AdsManager, and onAdFailedToLoad writes the outcome back to
 * the tag. Pause and resume are passed on to the ad view. onDestroy destroys it, stops observing
 * and calls onDispose so the owner can drop this holder.
 */
package app.banner

import adrequest.AdManagerRequest
import adrequest.AdMobRequest
import adrequest.AdType
import ads.AdsManager
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.children
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.ads.logAdEvent
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView

class BannerHolder(
    val host: FragmentActivity,
    val adaptiveHeight: Boolean,
    val sizeMode: BannerSizeMode,
    val containerView: RelativeLayout,
    val onDispose: (BannerHolder) -> Unit,
) : DefaultLifecycleObserver {
    /**
     * Built before the init block runs, so it is already set if adding the observer triggers an
     * immediate render. It becomes the adListener of each AdView that render creates.
     */
    val listener = BannerAdListener(this)

    init {
        // If the activity is already started, the lifecycle replays the missed events at once, so
        // onStart calls render while the constructor is still running.
        host.lifecycle.addObserver(this)
    }

    // The ad view's tag holds its load result: true when loaded, false when failed, absent while loading.
    fun currentState(): BannerState {
        // Zero children, more than one child, or a child that is not a BaseAdView all count as
        // empty.
        val adView = containerView.children.singleOrNull() as? BaseAdView
        return if (adView == null) {
            EmptyBannerState
        } else {
            when (adView.tag as? Boolean) {
                true -> Loaded(adView)
                false -> FailedToLoad(adView)
                null -> Loading(adView)
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) = Unit

    fun loadAd(adView: BaseAdView) {
        // The request builder gets a failure callback that leads to onAdFailedToLoad. The kind of
        // request returned decides which ad view class the view is cast to before loading.
        when (val result = AdsManager.buildRequest { onAdFailedToLoad(it) }) {
            is AdManagerRequest -> (adView as AdManagerAdView).loadAd(result.request)
            is AdMobRequest -> (adView as AdView).loadAd(result.request)
            else -> onAdFailedToLoad(AdsManager.createFailure("adRequest is NULL"))
        }
    }

    /**
     * A null error counts as success: the tag becomes true and nothing is logged. A non-null error
     * is logged and sets the tag to false. The result is reported to AdsManager in both cases.
     */
    fun onAdFailedToLoad(loadAdError: LoadAdError?) {
        AdsManager.reportLoadResult(AdType.BannerAd, loadAdError)
        if (loadAdError != null) {
            logAdEvent("BannerAd", true, loadAdError, null)
        }
        // Does nothing when the container holds no ad view.
        currentState().attachedAdView?.tag = loadAdError == null
    }

    fun render() {
        val state = currentState()
        // With ads disabled, the view is destroyed and removed, and the container goes back to
        // wrap-content height so it collapses.
        if (!AdsManager.config.adsEnabled) {
            currentState().attachedAdView?.destroy()
            containerView.removeAllViews()
            containerView.updateLayoutParams {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            return
        }
        when (state) {
            is FailedToLoad -> {
                // Clearing the tag moves the state back to Loading before the retry. A render
                // during the request then falls to the no-op branch and does not load again.
                state.adView.tag = null
                loadAd(state.adView)
            }
            EmptyBannerState -> {
                containerView.gravity = Gravity.CENTER
                val adSize = when (sizeMode) {
                    // Adaptive, Anchored and Bottom use the anchored adaptive size.
                    BannerSizeMode.Adaptive -> AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(host, AdSize.FULL_WIDTH)
                    // Inline uses the inline adaptive size. The other modes use the anchored size.
                    BannerSizeMode.Inline -> AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(host, AdSize.FULL_WIDTH)
                    BannerSizeMode.Anchored, BannerSizeMode.Bottom -> AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(host, AdSize.FULL_WIDTH)
                }
                containerView.updateLayoutParams {
                    // adaptiveHeight reserves the ad size's pixel height before the ad arrives.
                    // Otherwise the height is AUTO_HEIGHT.
                    height = if (adaptiveHeight) adSize.getHeightInPixels(host) else AdSize.AUTO_HEIGHT
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                }
                val newAdView = AdView(host).apply {
                    setAdSize(adSize)
                    val config = AdsManager.config
                    // Without premium, a missing banner key makes requireNotNull throw
                    // IllegalArgumentException.
                    adUnitId = if (config.isPremiumUnlocked) "ca-app-pub-3940256099942544/6300978111" else requireNotNull(config.banners.sKeyBanner)
                    adListener = listener
                }
                // The view is added before loading so that currentState can find it when load
                // results arrive.
                containerView.addView(newAdView)
                loadAd(newAdView)
            }
            else -> Unit
        }
    }

    /**
     * Destroying first, while the view is still a child, lets currentState find it. onDispose then
     * lets BannerManager drop this holder from its set.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        currentState().attachedAdView?.destroy()
        host.lifecycle.removeObserver(this)
        onDispose.invoke(this)
    }

    /**
     * The elvis to Unit keeps the return type Unit when there is no ad view.
     */
    override fun onPause(owner: LifecycleOwner) = currentState().attachedAdView?.pause() ?: Unit

    override fun onResume(owner: LifecycleOwner) = currentState().attachedAdView?.resume() ?: Unit

    /**
     * Because this runs on every start, a failed banner is retried whenever the activity comes
     * back to the foreground.
     */
    override fun onStart(owner: LifecycleOwner) = render()

    override fun onStop(owner: LifecycleOwner) = Unit
}
