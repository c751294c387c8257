/*
 * Lists five ad formats as enum constants.
 */
package format

enum class AdFormat { Banner, Interstitial, RewardedInterstitial, RewardedAd, AppOpen }
