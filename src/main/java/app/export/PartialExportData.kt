/*
 * Holds one location's coordinates, with optional name, read time and altitude.
 */
package app.export

import kotlinx.datetime.Instant

data class PartialExportData(
    val latitude: Double,
    val longitude: Double,
    val name: String?,
    val locationReadDate: Instant?,
    val altitude: Double?,
)
