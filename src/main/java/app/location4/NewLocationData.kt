/*
 * Holds a newly built location that carries only the LocationData2 fields, with no id, name,
 * photos or sync state. Altitude, altitudeApi and satelliteInfo may be null, while coordinate,
 * address and locationMode are required.
 */
package app.location4

import app.location.Coordinate
import app.location.SatelliteInfo
import app.location.ValueWithAccuracy
import kotlinx.parcelize.Parcelize

@Parcelize
data class NewLocationData(
    override val coordinate: Coordinate,
    override val altitude: ValueWithAccuracy?,
    override val altitudeApi: Double?,
    override val address: LocationAddress,
    override val locationMode: LocationMode,
    override val satelliteInfo: SatelliteInfo?
) : LocationData2
