/*
 * Waits a tenth of a second, then emits one event on tutorialEvents.
 */
package app.front.coroutines

import com.melralor.gps.coordinates.lite.ui.front.FrontViewModelImpl
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

internal suspend fun FrontViewModelImpl.frontStartupDelay() {
    delay(0.1.seconds)
    tutorialEvents.emit(Unit)
}
