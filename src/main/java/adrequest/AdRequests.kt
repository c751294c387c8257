/*
 * Wraps Ad Manager and AdMob requests in separate types, and lists the ad formats.
 */
package adrequest

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.admanager.AdManagerAdRequest

class AdManagerRequest(val request: AdManagerAdRequest)

class AdMobRequest(val request: AdRequest)

enum class AdType { BannerAd, InterstitialAd, RewardedAd, RewardedInterstitialAd, OpenAd }
