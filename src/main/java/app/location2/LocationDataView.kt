/*
 * Holds the display-ready fields of one location, nearly all as text, plus two images, a tags flag
 * and an optional LocationData2 source.
 */
package app.location2

import app.location4.ImageSource
import app.location4.LocationData2

/**
 * Data-class equality compares all nineteen fields, including both images and the source.
 */
data class LocationDataView(
    val latitude: String,
    val longitude: String,
    val name: String,
    val locationReadDate: String,
    val altitude: String,
    val latLngAccuracy: String,
    val provider: String,
    val street: String,
    val city: String,
    val state: String,
    val country: String,
    val fullAddress: String,
    val numberOfSatellites: String,
    val locationPhoto: ImageSource,
    val clearLocationPhoto: ImageSource,
    val tags: String,
    val hasTags: Boolean,
    val notificationRadius: String,
    val source: LocationData2?
)
