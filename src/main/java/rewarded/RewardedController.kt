package rewarded

import format.AdFormat
import loading.AdController

/** The rewarded ad (remove ads, unlock a feature). */
class RewardedController : AdController(AdFormat.RewardedAd)
