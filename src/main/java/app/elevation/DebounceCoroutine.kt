/*
 * Passes a 0.2-second window to the view model's debouncer and suspends until its await returns.
 */
package app.elevation

import kotlin.time.Duration.Companion.seconds

suspend fun MapViewModel.debounce() {
        this.debouncer.await(0.2.seconds)
    }
