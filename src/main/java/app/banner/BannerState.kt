package app.banner

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.LoadAdError

/** What a banner container holds: nothing, or an ad view loading, loaded or failed. */
sealed interface BannerState {
    val attachedAdView: BaseAdView?
        get() = when (this) {
            is Loading -> adView
            is Loaded -> adView
            is FailedToLoad -> adView
            EmptyBannerState -> null
        }
}

object EmptyBannerState : BannerState

enum class BannerSizeMode { Adaptive, Inline, Anchored, Bottom }

/** Hands the ad view's load results to its holder; a load without error is reported as a null error. */
class BannerAdListener(val holder: BannerHolder) : AdListener() {
    override fun onAdLoaded() = holder.onAdFailedToLoad(null)

    override fun onAdFailedToLoad(error: LoadAdError) = holder.onAdFailedToLoad(error)
}
