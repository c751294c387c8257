package app.dialogs

import app.location.LocationData
import app.location.reader.LocationListener
import app.location.reader.LocationReaderManager
import app.location.reader.ServiceState
import com.google.android.gms.maps.LocationSource
import javax.inject.Inject

/**
 * Feeds a map's my-location layer from the app's location reader while the map has it active.
 */
class MapLocationSource @Inject constructor(
    private val locationReader: LocationReaderManager
) : LocationSource, LocationListener {
    private var listener: LocationSource.OnLocationChangedListener? = null

    override fun activate(listener: LocationSource.OnLocationChangedListener) {
        this.listener = listener
        locationReader.addOnChangeListener(this)
        // The last reading shows at once, before the next update arrives.
        locationReader.lastLocation?.let { onLocationChanged(it) }
    }

    override fun deactivate() {
        locationReader.removeOnChangeListener(this)
        listener = null
    }

    override fun onLocationChanged(location: LocationData) {
        listener?.onLocationChanged(location.legacyLocation)
    }

    override fun onStateChanged(state: ServiceState) {
    }
}
