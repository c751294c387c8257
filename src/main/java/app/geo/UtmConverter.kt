/*
 * Projects latitude and longitude in degrees onto the UTM grid of the WGS84 ellipsoid. computeUtm
 * writes zone, bandIndex, easting and northing into mutable fields instead of returning them, so
 * each call overwrites the previous result and readers such as convert must call it first. convert
 * then formats those fields as zone plus band letter with whole-metre values.
 */
package app.geo

import app.location.LatLng
import app.location.LatLngString
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * The UtmConverter converts coordinates from
 * Decimal Degrees (degrees) to
 * Universal Transverse Mercator (meters grid).
 */
open class UtmConverter : CoordinateConverter {
    /**
     * Zone is floor((longitude + 180) / 6) + 1; for longitude 13.4 that is 33, with central
     * meridian (33 - 1) * 6 - 180 + 3 = 15 degrees.
     */
    var zone: Int = 0
    var bandIndex: Int = 0
    var easting: Double = 0.0
    var northing: Double = 0.0

    // The Ellipsoid parameters (WGS84)
    private val radiusEquator = 6378137.0
    private val flattening = 1.0 / 298.2572236
    private val radiusPolar = radiusEquator * (1 - flattening)
    val eccentricity: Double = sqrt(1.0 - radiusPolar.pow(2.0) / radiusEquator.pow(2.0))

    val eccentricitySquared: Double = 1.0 - (radiusPolar / radiusEquator).let { it * it }

    /**
     * Second eccentricity squared, e'^2 = e^2 / (1 - e^2), used by the easting and northing series
     * terms.
     */
    val secondEccentricitySquared: Double = eccentricity * eccentricity / (1.0 - eccentricity.pow(2.0))

    // The UTM constants
    private val scaleFactor = 0.9996
    private val falseNorthing = 0.0
    private val falseEasting = 500_000.0

    /**
     * Converts latitude/longitude (degrees)
     * to UTM (meters grid).
     */
    fun computeUtm(latitude: Double, longitude: Double) {
        // compute the UTM zone and its central meridian from longitude
        var evalZone = floor((longitude + 180.0) / 6.0) + 1
        val origin = ((evalZone - 1) * 6) - 180 + 3

        // compute the latitude band index
        var band = 0.0
        // Bands between -80 and 72 are 8 degrees tall and start at index 2; latitude 52.5 gives
        // floor(132.5 / 8) + 2 = 18, the letter U, and latitudes at or below -80 keep index 0.
        if (latitude > -80.0 && latitude < 72.0) band = floor((latitude + 80) / 8.0) + 2
        if (latitude > 72.0 && latitude < 84.0) band = 21.0
        if (latitude > 84.0) band = 23.0

        val latRad = latitude * PI / 180.0
        val xv = (longitude - origin) * PI / 180.0

        // Prime-vertical radius of curvature at this latitude; arc below is the meridian distance
        // from the equator as a series in eccentricitySquared.
        val horizontal = radiusEquator / sqrt(1 - (eccentricity * sin(latRad)).pow(2.0))
        val arc = radiusEquator * ((1 - (eccentricitySquared / 4.0) - (3 * eccentricitySquared.pow(2) / 64.0) - (5 * eccentricitySquared.pow(3) / 256.0)) * latRad - ((3 * eccentricitySquared / 8) + (3 * eccentricitySquared.pow(2.0) / 32.0) + (45 * eccentricitySquared.pow(3.0) / 1024.0)) * sin(2 * latRad) + ((15 * eccentricitySquared.pow(2.0) / 256.0) + (45 * eccentricitySquared.pow(3.0) / 1024.0)) * sin(4 * latRad) - ((35 * eccentricitySquared.pow(3.0) / 3072.0)) * sin(6 * latRad))

        val theta = secondEccentricitySquared * cos(latRad).pow(2.0)
        val delta = tan(latRad).pow(2.0)

        northing = falseNorthing + scaleFactor * (arc + horizontal * tan(latRad) * (((xv * cos(latRad)).pow(2.0)) / 2.0 + (((5 - delta + 9 * theta + 4 * theta.pow(2)) * ((xv * cos(latRad)).pow(4.0))) / 24.0) + (((61 - 58 * delta + delta.pow(2) + 600 * theta - 330 * secondEccentricitySquared) * ((xv * cos(latRad)).pow(6.0))) / 720.0)))
        // Easting adds 500000 so the central meridian maps to 500 km; southern latitudes give
        // negative northing, which is shifted by 10,000,000 m.
        easting = falseEasting + scaleFactor * horizontal * (xv * cos(latRad) + (((1 - delta + theta) * (xv * cos(latRad)).pow(3.0)) / 6.0) + (((5 - 18 * delta + delta.pow(2) + 72 * theta - 58 * secondEccentricitySquared) * (xv * cos(latRad)).pow(5.0)) / 120.0))
        if (northing < 0) northing += 10_000_000

        zone = evalZone.toInt()
        bandIndex = band.toInt()
    }

    override fun convert(latLng: LatLng): LatLngString {
        computeUtm(
            latLng.latitude,
            latLng.longitude
        )

        val latBand = bandLetters[bandIndex]

        return LatLngString(
            latitude = "$zone$latBand ${easting.toInt()}",
            longitude = "$zone$latBand ${northing.toInt()}"
        )
    }

    companion object {
        // the latitude band letters from 'A' to 'Z' (without 'I' and 'O')
        @JvmField
        val bandLetters = charArrayOf(
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K',
            'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',
            'W', 'X', 'Y', 'Z'
        )
    }
}
