package app.conversion

import android.location.Location
import app.location.Coordinate
import app.location.LatLng2
import app.location.LocationData
import app.location.LocationSource
import app.location.ValueWithAccuracy
import app.time.ExportTimestamp
import java.time.Instant

/**
 * Builds the app's reading from an Android Location; values the Location lacks stay null.
 */
fun createFromLocation(location: Location, source: LocationSource): LocationData = LocationData(
    Coordinate(
        LatLng2(location.latitude, location.longitude),
        ExportTimestamp(Instant.ofEpochMilli(location.time)),
        if (location.hasAccuracy()) location.accuracy.toDouble() else null,
        source
    ),
    if (location.hasAltitude()) ValueWithAccuracy(
        location.altitude,
        if (location.hasVerticalAccuracy()) location.verticalAccuracyMeters.toDouble() else null
    ) else null,
    null,
    if (location.hasSpeed()) ValueWithAccuracy(
        location.speed.toDouble(),
        if (location.hasSpeedAccuracy()) location.speedAccuracyMetersPerSecond.toDouble() else null
    ) else null,
    if (location.hasBearing()) ValueWithAccuracy(
        location.bearing.toDouble(),
        if (location.hasBearingAccuracy()) location.bearingAccuracyDegrees.toDouble() else null
    ) else null,
    null,
    null,
    location
)
