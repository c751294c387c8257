/*
 * Turns single NMEA sentence strings into GGA or RMC fixes, and merges a GGA/RMC pair into an
 * Android Location. parseSentence picks a parser by sentence id, builds the library's parser class
 * by reflection and validates it. It then copies out the position and optional fields. toMeters
 * normalises GGA heights read through SentenceAccessor. toLocation combines the two kinds of fix
 * and prefers GGA where both supply a value.
 */
package app.gps

import android.location.Location
import app.location.DistanceUnit
import app.location.LatLng2
import app.location.SatelliteInfo
import net.sf.marineapi.nmea.sentence.GGASentence
import net.sf.marineapi.nmea.sentence.RMCSentence
import net.sf.marineapi.nmea.sentence.SentenceId
import net.sf.marineapi.nmea.sentence.SentenceValidator
import net.sf.marineapi.nmea.util.Units

internal object NmeaParser {

    @JvmStatic
    fun parseSentence(receiveTime: Long, sentence: String): Result<GpsFix>? {
        // An unreadable or unknown id becomes null and falls to the null branch. So null means the
        // sentence is not GGA or RMC, while a failed Result means a GGA or RMC sentence that could
        // not be parsed.
        val type = runCatching {
            SentenceId.valueOf(SentenceId.parseStr(sentence.trim()))
        }.getOrNull()

        return when (type) {
            SentenceId.GGA -> runCatching {
                val classGGA = Class.forName("net.sf.marineapi.nmea.parser.GGAParser")
                val ctor = classGGA.getDeclaredConstructor(String::class.java)
                // Any reflection, cast, parse or require error is caught by runCatching and
                // returned as a failed Result.
                ctor.isAccessible = true
                val nmea = ctor.newInstance(sentence) as GGASentence
                require(SentenceValidator.isValid(nmea.toString())) { "GGA sentence is invalid " }
                val latLong = LatLng2(nmea.position.latitude, nmea.position.longitude)
                // Null when the altitude is absent or its unit has no mapping in toMeters;
                // heightAboveEllipsoid is then null too.
                val altitude = toMeters(SentenceAccessor(nmea, 0), SentenceAccessor(nmea, 1))
                // The geoidal height is the geoid's separation from the ellipsoid: added to the
                // altitude above the geoid (sea level) it gives the height above the ellipsoid.
                val heightAboveEllipsoid = toMeters(SentenceAccessor(nmea, 2), SentenceAccessor(nmea, 3))?.let { altitude?.plus(it) }
                val accuracy = runCatching { nmea.horizontalDOP }.getOrNull()
                // The single satellite count fills both SatelliteInfo fields.
                val satelliteInfo = runCatching { nmea.satelliteCount }.getOrNull()?.let {
                    SatelliteInfo(it, it)
                }

                return@runCatching GgaFix(
                    latLng = latLong,
                    altitude = altitude,
                    heightAboveEllipsoid = heightAboveEllipsoid,
                    accuracy = accuracy,
                    satelliteInfo = satelliteInfo,
                    time = receiveTime
                )
            }
            SentenceId.RMC -> runCatching {
                val classRMC = Class.forName("net.sf.marineapi.nmea.parser.RMCParser")
                val ctor = classRMC.getDeclaredConstructor(String::class.java)
                ctor.isAccessible = true
                val nmea = ctor.newInstance(sentence) as RMCSentence
                require(SentenceValidator.isValid(nmea.toString())) { "RMC sentence is invalid " }
                val latLong = LatLng2(nmea.position.latitude, nmea.position.longitude)
                // A missing speed or course only nulls that field and does not fail the whole fix.
                val speed = runCatching { nmea.speed }.getOrNull()
                val direction = runCatching { nmea.course }.getOrNull()

                return@runCatching RmcFix(
                    latLng = latLong,
                    speed = speed,
                    direction = direction,
                    time = receiveTime
                )
            }
            else -> {
                null
            }
        }
    }

    @JvmStatic
    fun toMeters(value: () -> Any, unit: () -> Any): Double? {
        val height = runCatching { (value() as Number).toDouble() }.getOrNull() ?: return null
        // A unit that throws, or is not a Units value, falls back to Units.METER, which goes
        // through the same ordinal mapping.
        val unitValue = runCatching { unit() as Units }.getOrNull() ?: Units.METER
        // Maps the sentence's unit constants (by ordinal) to the app's distance units
        val distanceUnit = when (unitValue.ordinal) {
            3 -> DistanceUnit.Foot
            5 -> DistanceUnit.Kilometer
            6 -> DistanceUnit.Meter
            7 -> DistanceUnit.NauticalMile
            8 -> DistanceUnit.Mile
            else -> null
        }
        // Any ordinal outside the mapping returns null rather than an unconverted height.
        return distanceUnit?.convert(height, DistanceUnit.Meter)
    }

    @JvmStatic
    fun toLocation(gga: GgaFix?, rmc: RmcFix?): Location? {
        if (rmc == null && gga == null) return null

        // Takes the position from GGA when present, else from RMC; the check above guarantees one
        // of them is non-null.
        val latLng = requireNotNull(gga?.latLng ?: rmc?.latLng)

        return Location("").apply {
            latitude = latLng.latitude
            longitude = latLng.longitude
            gga?.altitude?.let { altitude = it }
            // Horizontal dilution of precision is scaled by four, so an HDOP of 1.5 gives an
            // accuracy of 6.0.
            gga?.accuracy?.let { accuracy = it.toFloat() * 4f }
            rmc?.speed?.let { speed = it.toFloat() }
            rmc?.direction?.let { bearing = it.toFloat() }
            // When both fixes are given, the GGA time wins.
            val time = gga?.time ?: requireNotNull(rmc?.time)
            setTime(time)
        }
    }
}
