package app.mapping

import app.location4.LocationData2
import app.location4.LocationDataParams
import app.location4.SavedLocationData

object LocationParamsMapper {
    /** The place's current name, tags, local photos and radius; a place not saved yet has none. */
    fun toParams(locationData: LocationData2): LocationDataParams = (locationData as? SavedLocationData)?.let {
        LocationDataParams(it.name, it.tags, it.clearPhotoPath.local, it.photoPath.local, it.notificationRadius)
    } ?: LocationDataParams()
}
