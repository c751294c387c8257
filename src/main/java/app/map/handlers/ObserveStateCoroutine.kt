/*
 * Suspends until the data manager's source holds a value, then copies that value once into the
 * view model's location input.
 */
package app.map.handlers

import com.melralor.gps.coordinates.lite.ui.map.MapViewModelImpl

internal class ObserveStateCoroutine(
    private val viewModel: MapViewModelImpl,
) {
    suspend operator fun invoke() {
        val dataManager = viewModel.dataManager
        val result = dataManager.source.awaitValue()
        viewModel.locationInput.value = result
    }
}
