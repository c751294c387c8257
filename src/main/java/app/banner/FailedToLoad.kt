/*
 * Banner state for an ad view whose tag was set to false after a failed load.
 */
package app.banner

import com.google.android.gms.ads.BaseAdView

data class FailedToLoad(val adView: BaseAdView) : BannerState
