package helpers

import app.location.LocationData
import app.location4.LocationAddress
import app.location4.LocationMode
import app.location4.NewLocationData

/** The reading as a new place shown in the given coordinate format. */
fun createLocationData(location: LocationData, mode: LocationMode) = NewLocationData(
    location.coordinate, location.altitude, location.altitudeApi,
    location.address ?: LocationAddress(null, null, null, null), mode, location.satelliteInfo
)
