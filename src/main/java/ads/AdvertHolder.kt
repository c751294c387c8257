package ads

import advert.viewer.BillingManager

/** The app's advert viewer for code that is not injected (click handlers); set by the viewer Hilt provides. */
object AdvertHolder {
    var advertViewer: BillingManager? = null
}
