package app.ads

import kotlin.time.Duration

/**
 * The remove-ads offer: none, ads removed by a rewarded ad for [AdRemovalActive.expiry] more, or
 * ads showing, removable by a rewarded ad for [AdRemovalOffer.duration].
 */
sealed interface AdRemovalState {
    object AdRemovalNone : AdRemovalState
    data class AdRemovalActive(val expiry: Duration) : AdRemovalState
    data class AdRemovalOffer(val duration: Duration) : AdRemovalState
}
