package adstate

import format.AdFormat
import loading.AdController

/** The rewarded interstitial, offered after the countdown in place of an interstitial. */
class AdState : AdController(AdFormat.RewardedInterstitial)
