package app.geo

import formatting.SentenceTypeMap
import app.location.LatLng
import app.location.LatLngString
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * The MGRS converter converts coordinates from
 * decimal degrees (degrees) to the
 * Military Grid Reference System (MGRS).
 */
class MgrsConverter : UtmConverter() {
    override fun convert(latLng: LatLng): LatLngString {
        computeUtm(latLng.latitude, latLng.longitude)

        // Derive Column Number
        val offset = (zone - 1) * 8
        // This takes the 100 km column plus the zone offset modulo 24, then subtracts one with
        // wrap, so 0 becomes 23.
        val columnLetter = ((easting / 100_000) + offset).let { (floor(it).toInt() % 24 + (24 - 1)) % 24 }

        // Derive Row Number
        //   Add 5 to the row number for even zones
        val n = if (floor(zone / 2.0) == zone / 2.0) 5 else 0

        // final row letter
        var rowLetter = (floor(northing / 100_000) + n).let { floor(it) % 20 }

        // five-digit easting and northing within the 100 km square
        val easting = easting.toFiveDigits()
        val northing = northing.toFiveDigits()

        return SentenceTypeMap.formatMgrs(
            bandLetters[bandIndex],
            zone.toString(),
            bandLetters[columnLetter],
            bandLetters[rowLetter.toInt()],
            easting,
            northing
        )
    }

    companion object {
        /**
         * This keeps the metres inside the 100 km square, zero-padded to five digits, e.g.
         * 5,432,109.6 gives "32110". A remainder that rounds up to 100000 becomes "00000".
         */
        fun Double.toFiveDigits(): String = "%d".format((this - floor(this / 100_000) * 100_000).roundToInt()).let { result ->
            if (result.length < 5) "${"0".repeat(5 - result.length)}$result" else result
        }.let { it.substring(it.length - 5) }
    }
}
