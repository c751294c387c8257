package app.location.reader

import app.location.LocationData

/**
 * Hears the readings and the state changes of a location source or of the reader.
 */
interface LocationListener {
    fun onLocationChanged(location: LocationData)
    fun onStateChanged(state: ServiceState)
}
