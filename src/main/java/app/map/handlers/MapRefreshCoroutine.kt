/*
 * Waits a tenth of a second, then emits Unit on the view model's event flow.
 */
package app.map.handlers

import com.melralor.gps.coordinates.lite.ui.map.MapViewModelImpl
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

internal class MapRefreshCoroutine(
    private val viewModel: MapViewModelImpl
) {
    suspend operator fun invoke() {
        delay(0.1.seconds)
        viewModel.emit(viewModel.eventFlow, Unit)
    }
}
