/*
 * Banner state for an attached ad view that is still waiting for a result, with its tag unset.
 */
package app.banner

import com.google.android.gms.ads.BaseAdView

data class Loading(val adView: BaseAdView) : BannerState
