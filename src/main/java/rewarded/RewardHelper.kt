package rewarded

import android.os.Bundle
import app.core4.CommonUtils
import app.dialog.action.DialogAction
import app.dialog.action.getValueOrNull
import loading.LoadGuard
import runtime.AdvertRuntime

/**
 * The rewarded feature unlock (the first commit names it app.util.AppHelper, a name it also gives
 * to unrelated helpers): the "RewardedAdDialog" offer's answer, the rewarded ad, then the success
 * dialog; [completion] gets whether the feature was unlocked.
 */
class RewardHelper(val controller: RewardedController) {
    var completion: ((Boolean) -> Unit)? = null

    fun onDialogResult(result: Bundle) {
        if (result.getValueOrNull<DialogAction>("baseDialogAction") != DialogAction.PositiveAction) return finish(false)
        val onReady = {
            controller.show { rewarded ->
                val activity = AdvertRuntime.currentActivity()
                if (rewarded && activity != null) {
                    CommonUtils.showRewardedDialog(activity, "FeatureRewardedSuccessDialog", AdvertRuntime.config.featureUnlockDuration)
                } else {
                    finish(rewarded)
                }
            }
        }
        if (LoadGuard.beginLoad(controller, onReady)) controller.loader.load()
    }

    fun onFeatureRewarded() = finish(true)

    private fun finish(unlocked: Boolean) {
        completion?.invoke(unlocked)
        completion = null
    }
}
