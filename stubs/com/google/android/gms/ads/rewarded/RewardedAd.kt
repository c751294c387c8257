// Stand-in for the client's rewarded ad (see ../Ads.kt): a load is answered with no fill.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener

abstract class RewardedAd {
    abstract var fullScreenContentCallback: FullScreenContentCallback?
    abstract fun show(activity: Activity, listener: OnUserEarnedRewardListener)

    companion object {
        // Unlike the real client, it ignores the context, unit id and request.
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) =
            AdRequest.answerNoFill { callback.onAdFailedToLoad(it) }
    }
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()
