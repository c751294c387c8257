/*
 * Builds a suspend block that waits the debouncer's delay and then writes `enabled` into its flag,
 * which must be a `MutableStateFlow<Boolean>` or the cast throws.
 */
package app.navigation

import app.debounce.Debouncer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

@Suppress("UNCHECKED_CAST")
fun Debouncer.debouncedSet(enabled: Boolean): suspend CoroutineScope.() -> Unit = {
    delay(delay.inWholeMilliseconds)
    (flag as MutableStateFlow<Boolean>).value = enabled
}
