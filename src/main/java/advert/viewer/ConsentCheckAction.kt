/*
 * Passes true to completion when consent is missing or the rewarded-interstitial helper's tertiary
 * window covers placementId.
 */
package advert.viewer

import runtime.AdvertRuntime

class ConsentCheckAction(val completion: (Boolean) -> Unit, val owner: AdvertViewerPresenter, val placementId: String?) : () -> Unit {
    override fun invoke() {
        val adConfigHolder = owner.rewardedInterstitialController
        completion(!AdvertRuntime.current().hasConsent() || adConfigHolder.tertiary.isWithinTimeWindow(placementId))
    }
}
