package app.map.handlers

import app.location.LatLng2
import com.melralor.gps.coordinates.lite.ui.map.MapViewModelImpl
import helpers.createLocationData

internal class ProcessResultCoroutine(
    private val viewModel: MapViewModelImpl,
    private val action: LatLng2
) {
    suspend operator fun invoke() {
        // Suspends until the location arrives, then converts it with the current format before
        // setting.
        // The point's address comes from the Geocoder; without one the address stays empty.
        val address = viewModel.addressSource.addressOf(action)
        viewModel.locationData.value = createLocationData(
            action.fetchLocation(),
            viewModel.localStorage.getFilter()
        ).run { copy(address = address ?: this.address) }
    }
}
