/*
 * Carries the positions, distance text and target flag one compass screen renders.
 */
package app.compass

import app.location.LatLngString

data class CompassDataView(
    val currentLatLng: LatLngString,
    val destinationLatLng: LatLngString,
    val distanceTitle: String,
    val distance: String,
    val hasTargetLocation: Boolean
)
