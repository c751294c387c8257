package app.location4

import android.os.Parcelable
import app.location.Coordinate
import app.location.SatelliteInfo
import app.location.ValueWithAccuracy

/**
 * A place as the screens show it: a new reading (NewLocationData) or a saved one
 * (SavedLocationData).
 */
sealed interface LocationData2 : Parcelable {
    val coordinate: Coordinate
    val altitude: ValueWithAccuracy?
    val altitudeApi: Double?
    val address: LocationAddress
    val locationMode: LocationMode
    val satelliteInfo: SatelliteInfo?
}
