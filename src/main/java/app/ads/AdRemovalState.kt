package app.ads

import kotlin.time.Duration

/** Whether ads can be removed by watching a rewarded ad, and for how long. */
sealed interface AdRemovalState {
    object AdRemovalNone : AdRemovalState
    data class AdRemovalActive(val expiry: Duration) : AdRemovalState
}
