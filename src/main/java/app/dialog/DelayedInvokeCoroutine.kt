/*
 * Suspends for the configured start delay, then runs the given block.
 */
package app.dialog

import app.core2.AppContext
import kotlinx.coroutines.delay

suspend fun DelayedInvokeCoroutine(block: () -> Unit) {
    delay(AppContext.settings.timing.startDelay.inWholeMilliseconds)
    block()
}
