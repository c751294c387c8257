package app.host

import adstate.AdState
import app.core4.CommonUtils
import runtime.AdvertRuntime

/**
 * TypedHolder's role for the rewarded interstitial (the other roles of the first commit's
 * TypedHolder.kt are library internals, out of the build): the ad and the completion of the click
 * that offered it.
 */
class TypedHolder(val adState: AdState) {
    var completion: (() -> Unit)? = null

    /**
     * Shows the rewarded interstitial. The reward reduces ads and shows the success dialog, whose
     * result runs the completion; without a reward the completion runs at once.
     */
    fun showAd() = adState.show { rewarded ->
        val activity = AdvertRuntime.currentActivity()
        if (rewarded && activity != null) {
            AdvertRuntime.grantAdReduction()
            CommonUtils.showRewardedDialog(activity, "RewardedInterstitialAdSuccessDialog", AdvertRuntime.config.adReductionDuration)
        } else {
            completion?.invoke()
            completion = null
        }
    }
}
