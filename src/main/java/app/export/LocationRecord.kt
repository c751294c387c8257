package app.export

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/** One place as the export formats write it and import reads it back; media paths are local files. */
@Serializable
data class LocationRecord(
    val latitude: Double,
    val longitude: Double,
    val name: String? = null,
    val tags: String? = null,
    val altitude: Double? = null,
    val photoPath: String? = null,
    val audioPath: String? = null,
    val locationReadDate: Instant? = null,
    val timestamp: Instant? = null,
)
