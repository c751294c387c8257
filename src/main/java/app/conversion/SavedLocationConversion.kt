package app.conversion

import app.location4.LocationData2
import app.location4.LocationDataParams
import app.location4.PhotoPath
import app.location4.SavedLocationData
import app.time.ExportTimestamp
import java.time.Instant
import java.util.UUID

/**
 * The place as a saved row with the given name, tags, photos and radius. A saved place keeps its
 * id, save date and cloud paths; a new one gets a fresh id and today's date and is not synced.
 */
fun LocationData2.toSavedLocation(params: LocationDataParams): SavedLocationData {
    val saved = this as? SavedLocationData
    return SavedLocationData(
        saved?.id ?: UUID.randomUUID().toString(),
        params.name,
        PhotoPath(params.clearPhotoPath, saved?.clearPhotoPath?.cloud),
        PhotoPath(params.photoPath, saved?.photoPath?.cloud),
        saved?.synced ?: false,
        saved?.saveDate ?: ExportTimestamp(Instant.now()),
        params.tags,
        params.notificationRadius,
        satelliteInfo, coordinate, altitude, altitudeApi, address, locationMode
    )
}
