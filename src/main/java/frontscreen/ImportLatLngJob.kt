package frontscreen

import android.location.Location
import app.location.Coordinate
import app.location.LatLngInput
import app.location.LatLngString
import app.location.LocationData
import app.time.ExportTimestamp
import com.melralor.gps.coordinates.lite.ui.front.FrontViewModelImpl
import java.time.Instant

/**
 * Turns typed coordinates into a place and opens the front screen on it; text that no coordinate
 * format reads is reported as an error.
 */
internal suspend fun importLatLng(latLngString: LatLngString, viewModel: FrontViewModelImpl) {
    val latLng = latLngString.toLatLng()
    if (latLng == null) {
        viewModel.postError(viewModel.getString(2132018413), IllegalArgumentException(latLngString.toString()))
        return
    }
    val legacy = Location("LatLngInput").apply {
        latitude = latLng.latitude
        longitude = latLng.longitude
    }
    val coordinate = Coordinate(latLng, ExportTimestamp(Instant.now()), null, LatLngInput)
    viewModel.updateEvents.emit(LocationData(coordinate, null, null, null, null, null, null, legacy))
}
