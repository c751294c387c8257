/*
 * Builds the app's LocationData from a platform Location. resolveLocationData reads the position,
 * time and horizontal accuracy, and adds altitude, speed and bearing only where the fix has them.
 * It takes the ellipsoid altitude and the satellite info only as ReadOptions allows. tileFileName
 * zero-pads the tile's latitude to two digits and its longitude to three, and copyLocation wraps
 * the copy in a Result so that a failure does not throw.
 */
package app.parcel

import android.location.Location
import android.os.Build
import app.altitude.AltitudeSourceFactory
import app.location.Coordinate
import app.location.LatLng2
import app.location.LatLngTile
import app.location.LocationData
import app.location.LocationSource
import app.location.SatelliteInfo
import app.location.ValueWithAccuracy
import app.location.reader.ReadOptions
import app.time.ExportTimestamp
import java.time.Instant
import java.util.Locale

/**
 * Turns platform fixes into the app's readings.
 */
object ParcelWriter {
    /** The .hgt name of a tile, e.g. "N47E008" or "S05W071". */
    fun tileFileName(tile: LatLngTile): String = String.format(
        Locale.US, "%s%02d%s%03d", if (tile.isNorth) "N" else "S", tile.latitude, if (tile.isEast) "E" else "W", tile.longitude
    )

    /** A private copy, so later changes to the platform object do not reach the reading. */
    fun copyLocation(location: Location): Result<Location> = runCatching { Location(location) }

    fun toAccuracyMeters(accuracy: Float): Double = accuracy.toDouble()

    fun resolveLocationData(
        location: Location,
        source: LocationSource,
        dataSource: ReadOptions = ReadOptions(),
        settings: SatelliteInfo?
    ): LocationData {
        val coordinate = Coordinate(
            LatLng2(location.latitude, location.longitude),
            ExportTimestamp(Instant.ofEpochMilli(location.time)),
            if (location.hasAccuracy()) toAccuracyMeters(location.accuracy) else null,
            source
        )
        // The fix's altitude is kept only when ReadOptions asks for it and the fix has one. Its
        // vertical accuracy needs API 26 and is null below that level or when the fix lacks it.
        val altitude = if (dataSource.altitude && location.hasAltitude()) ValueWithAccuracy(
            location.altitude,
            if (Build.VERSION.SDK_INT >= 26 && location.hasVerticalAccuracy()) location.verticalAccuracyMeters.toDouble() else null
        ) else null
        // Speed and bearing ignore ReadOptions and are kept whenever the fix has them, with their
        // accuracies only from API 26.
        val speed = if (location.hasSpeed()) ValueWithAccuracy(
            location.speed.toDouble(),
            if (Build.VERSION.SDK_INT >= 26 && location.hasSpeedAccuracy()) location.speedAccuracyMetersPerSecond.toDouble() else null
        ) else null
        val bearing = if (location.hasBearing()) ValueWithAccuracy(
            location.bearing.toDouble(),
            if (Build.VERSION.SDK_INT >= 26 && location.hasBearingAccuracy()) location.bearingAccuracyDegrees.toDouble() else null
        ) else null
        val altitudeApi = if (dataSource.altitudeApi) {
            // This value does not come from the fix. It is the first element of the
            // ellipsoid-height source's last entry, or null when there is no entry.
            AltitudeSourceFactory.create("heightAboveWS84Ellipsoid").last?.first
        } else null
        // The address stays null here, and toLocationInfo puts an empty LocationAddress in its
        // place.
        return LocationData(
            coordinate = coordinate,
            altitude = altitude,
            altitudeApi = altitudeApi,
            speed = speed,
            bearing = bearing,
            address = null,
            satelliteInfo = if (dataSource.satellites) settings else null,
            legacyLocation = location
        )
    }
}
