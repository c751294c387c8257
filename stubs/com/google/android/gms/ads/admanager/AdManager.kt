// Stand-in for the Ad Manager part of the Google Mobile Ads client (see ../Ads.kt).
package com.google.android.gms.ads.admanager

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.BaseAdView

class AdManagerAdRequest private constructor() : AdRequest() {
    class Builder : AdRequest.Builder() {
        override fun build() = AdManagerAdRequest()
    }
}

class AdManagerAdView(context: Context) : BaseAdView(context)
