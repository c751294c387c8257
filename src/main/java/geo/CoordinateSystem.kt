/*
 * Default keeps the sign and six decimals, while DD, DDM and DMS print the magnitude behind N/S or
 * E/W. UTM and MGRS go to a new converter on each call. Every number is formatted with Locale.US,
 * so the decimal separator is a point on any device.
 */
package geo

import app.geo.MgrsConverter
import app.geo.UtmConverter
import app.location.LatLng2
import app.location.LatLngString
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Writes a point in each display format; DD, DDM and DMS put the hemisphere letter first, the
 * form DmsCoordinateParser reads back. Default is plain signed decimal degrees.
 */
enum class CoordinateSystem {
    DD, DDM, DMS, UTM, MGRS, Default;

    fun format(latLng: LatLng2): LatLngString = when (this) {
        UTM -> UtmConverter().convert(latLng)
        MGRS -> MgrsConverter().convert(latLng)
        Default -> LatLngString(decimal(latLng.latitude, 6), decimal(latLng.longitude, 6))
        else -> LatLngString(
            angle(latLng.latitude, if (latLng.latitude < 0) 'S' else 'N'),
            angle(latLng.longitude, if (latLng.longitude < 0) 'W' else 'E')
        )
    }

    private fun angle(value: Double, hemisphere: Char): String {
        val degrees = abs(value)
        return when (this) {
            DD -> "$hemisphere ${decimal(degrees, 5)}°"
            DDM -> {
                // The whole value is rounded to thousandths of a minute first, so 59.9999' carries
                // into the next degree instead of printing 60.000'. For example, 12.5° gives
                // 750000, which prints as 12° 30.000'.
                val thousandths = (degrees * 60_000).roundToLong()
                "$hemisphere ${thousandths / 60_000}° ${decimal((thousandths % 60_000) / 1000.0, 3)}'"
            }
            else -> {
                // The value is counted in tenths of a second, 36000 per degree and 600 per minute.
                // For example, 12.5125° gives 450450, which prints as 12° 30' 45.0".
                val tenths = (degrees * 36_000).roundToLong()
                "$hemisphere ${tenths / 36_000}° ${tenths % 36_000 / 600}' ${decimal((tenths % 600) / 10.0, 1)}\""
            }
        }
    }

    private fun decimal(value: Double, places: Int) = String.format(Locale.US, "%.${places}f", value)
}
