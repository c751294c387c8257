// Stand-in for the Google Mobile Ads client (com.google.android.gms:play-services-ads is not served,
// and no ad server can be reached here): the members the app calls. Every ad request is answered
// the way the client answers when no ad is served: onAdFailedToLoad with ERROR_CODE_NO_FILL, posted
// to the main thread.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.ViewGroup

open class AdError(val code: Int, val message: String, val domain: String, val cause: AdError? = null) {
    override fun toString() = "AdError(code=$code, message=$message, domain=$domain)"
}

class LoadAdError(code: Int, message: String, domain: String, cause: AdError?, val responseInfo: Any?) :
    AdError(code, message, domain, cause)

open class AdRequest protected constructor() {
    open class Builder {
        open fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
        internal fun noFill() = LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads", null, null)

        /** Answers [onFailed] as the client does when no ad is served. */
        internal fun answerNoFill(onFailed: (LoadAdError) -> Unit) {
            Handler(Looper.getMainLooper()).post { onFailed(noFill()) }
        }
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onAdOpened() {}
}

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}

class AdSize(val width: Int, val height: Int) {
    /** A size of [height] dp; AUTO_HEIGHT and FULL_WIDTH keep their negative markers. */
    fun getHeightInPixels(context: Context): Int =
        if (height < 0) height else (height * context.resources.displayMetrics.density).toInt()

    companion object {
        const val FULL_WIDTH = -1
        const val AUTO_HEIGHT = -2

        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)

        @JvmStatic
        fun getCurrentOrientationInlineAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, AUTO_HEIGHT)
    }
}

open class BaseAdView(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var adSize: AdSize? = null
        private set
    var destroyed = false
        private set

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    fun loadAd(request: AdRequest) {
        requireNotNull(adUnitId) { "The ad unit ID must be set on AdView before loadAd is called." }
        AdRequest.answerNoFill { error -> if (!destroyed) adListener?.onAdFailedToLoad(error) }
    }

    fun pause() {}
    fun resume() {}
    fun destroy() {
        destroyed = true
    }

    /** No ad is ever shown in it, so it measures as an ad view with no ad: nothing, within the parent's limits. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec))

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
}

class AdView(context: Context) : BaseAdView(context)

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: Any)
}
