/*
 * Holds a stored location: the LocationData2 fields plus an id, optional name and tags, a sync
 * flag, a save time and an optional notification radius.
 */
package app.location4

import app.location.Coordinate
import app.location.SatelliteInfo
import app.location.ValueWithAccuracy
import kotlinx.parcelize.Parcelize
import app.time.ExportTimestamp

@Parcelize
data class SavedLocationData(
    val id: String,
    val name: String?,
    val clearPhotoPath: PhotoPath,
    val photoPath: PhotoPath,
    val synced: Boolean,
    val saveDate: ExportTimestamp,
    val tags: String?,
    val notificationRadius: Double?,

    override val satelliteInfo: SatelliteInfo?,
    override val coordinate: Coordinate,
    override val altitude: ValueWithAccuracy?,
    override val altitudeApi: Double?,
    override val address: LocationAddress,
    override val locationMode: LocationMode

) : LocationData2
