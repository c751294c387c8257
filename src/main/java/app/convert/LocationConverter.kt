package app.convert

import app.export.LocationRecord
import app.location.Coordinate
import app.location.Gps
import app.location.LatLng2
import app.location.ValueWithAccuracy
import app.location4.LocationAddress
import app.location4.LocationMode
import app.location4.PhotoPath
import app.location4.SavedLocationData
import app.time.ExportTimestamp
import kotlinx.datetime.Clock
import kotlinx.datetime.toJavaInstant
import kotlinx.datetime.toKotlinInstant

object LocationConverter {
    /** The exported record as a saved place with the given id, so it can be described like one. */
    fun toSavedLocation(record: LocationRecord, id: String): SavedLocationData {
        val saved = ExportTimestamp((record.timestamp ?: Clock.System.now()).toJavaInstant())
        return SavedLocationData(
            id, record.name, PhotoPath(null, null), PhotoPath(record.photoPath, null), false, saved, record.tags, null,
            null,
            Coordinate(LatLng2(record.latitude, record.longitude),
                record.locationReadDate?.let { ExportTimestamp(it.toJavaInstant()) } ?: saved, null, Gps),
            record.altitude?.let { ValueWithAccuracy(it, null) }, null,
            LocationAddress(null, null, null, null), LocationMode.DD
        )
    }

    /** The saved place as the export formats write it: its read date, and its save date as the time. */
    fun convert(location: SavedLocationData) = LocationRecord(
        location.coordinate.latLng.latitude, location.coordinate.latLng.longitude, location.name, location.tags,
        location.altitude?.value, location.photoPath.local, null,
        location.coordinate.readDate.value.toKotlinInstant(), location.saveDate.value.toKotlinInstant()
    )
}
