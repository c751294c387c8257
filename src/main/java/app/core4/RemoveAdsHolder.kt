package app.core4

import presentation.PresentationData
import rewarded.RewardedController
import runtime.AdvertRuntime

/**
 * TaggedHolder's kind 15, the rewarded remove-ads flow (the other kinds of the first commit's
 * TaggedHolder.java are library internals, out of the build): the pending request and its ad.
 */
class TaggedHolder(val kind: Int, val controller: RewardedController) {
    var data: PresentationData? = null

    /**
     * Shows the rewarded ad. The reward removes ads; with the success dialog asked for, its result
     * runs the completion, else the completion runs at once, as it does without a reward.
     */
    fun showAd() = controller.show { rewarded ->
        val activity = AdvertRuntime.currentActivity()
        if (rewarded) AdvertRuntime.grantAdRemoval()
        if (rewarded && activity != null && data?.withSuccessDialog == true) {
            CommonUtils.showRewardedDialog(activity, "RemoveAdsRewardedSuccessDialog", AdvertRuntime.config.adFreeDuration)
        } else {
            data?.completion?.invoke()
            data = null
        }
    }
}
