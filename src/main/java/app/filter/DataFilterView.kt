/*
 * Holds the raw inputs of a data filter: range bounds, dates and search text as strings, two
 * required-content flags, and the chosen location sources.
 */
package app.filter

import app.location.LocationSource

data class FilterForm(
    val altitudeFrom: String,
    val altitudeTo: String,
    val distanceFrom: String,
    val distanceTo: String,
    val dateFrom: String,
    val dateTo: String,
    val search: String,
    val hasToContainPhoto: Boolean,
    val hasToContainNotification: Boolean,
    val source: Set<LocationSource>
)
