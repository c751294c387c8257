/*
 * Flat, immutable record of one saved location: identity, photo paths, sync flag, coordinates,
 * timestamps, altitude and accuracy readings, address parts, raw provider info, satellite counts,
 * tags and notification radius.
 */
package app.location4

/**
 * Every field is nullable except id, synced, coordinates, both dates and the two raw strings.
 */
data class DLocationData(
    val id: String,
    val name: String?,
    val photoPath: String?,
    val cloudPhotoName: String?,
    val clearPhotoPath: String?,
    val cloudClearPhotoName: String?,
    val synced: Boolean,
    val latitude: Double,
    val longitude: Double,
    val saveDate: Long,
    val locationReadDate: Long,
    val altitude: Double?,
    val altitudeAccuracy: Double?,
    val altitudeApi: Double?,
    val horizontalAccuracy: Double?,
    val cityPostcode: String?,
    val state: String?,
    val country: String?,
    val streetWithHouseNumber: String?,
    val rawLocationMode: String,
    val rawProvider: String,
    val numberOfSatellites: Int?,
    val numberOfUsedSatellites: Int?,
    val tags: String?,
    val notificationRadius: Double?
)
