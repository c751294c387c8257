/*
 * Banner state for an ad view whose tag was set to true after a successful load.
 */
package app.banner

import com.google.android.gms.ads.BaseAdView

data class Loaded(val adView: BaseAdView) : BannerState
