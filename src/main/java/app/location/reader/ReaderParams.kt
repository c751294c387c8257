/*
 * Settings for a location reader, checked on construction: the time interval must exceed 100 ms
 * and the distance interval must not be negative.
 */
package app.location.reader

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

data class ReaderParams(
    val type: ReaderType,
    val minTimeInterval: Duration,
    val minDistanceInterval: Double,
    val updatesInBackground: Boolean = false,
    val requiresPreciseLocation: Boolean = true
) {
    init {
        // Exactly 100 ms is also rejected, and require throws IllegalArgumentException.
        require(minTimeInterval > 100.milliseconds) { "minTimeInterval has to be bigger than 100ms" }
        require(minDistanceInterval >= 0) { "minDistanceInterval has to be bigger or equal 0" }
    }
}
