package app.geo2

import app.geo.UtmConverter
import app.location.LatLng2
import app.location.LatLngString

/**
 * Reads MGRS/USNG text as SentenceTypeMap.formatMgrs writes it ("33U VP 12345" /
 * "33U VP 67890"): the 100 km square letters give the UTM easting and northing, and the latitude
 * band picks the northing's 2000 km cycle; UtmCoordinateConverter does the rest.
 */
class AlternateCoordinateConverter : CoordinateConverter {
    override fun convert(latLng: LatLngString): LatLng2 {
        val first = parse(latLng.latitude)
        val second = parse(latLng.longitude)
        require(first.first == second.first)
        val square = first.first
        val zone = square.dropLast(3).toInt()
        val letters = UtmConverter.bandLetters
        val band = letters.indexOf(square[square.length - 3])
        val column = letters.indexOf(square[square.length - 2])
        val row = letters.indexOf(square[square.length - 1])
        require(zone in 1..60 && band in 2..21 && column >= 0 && row in 0..19)

        // Columns run over eight letters per zone, rows over 20 letters, shifted by 5 in even zones.
        val columnNumber = (column + 1 - (zone - 1) * 8).mod(24)
        require(columnNumber in 1..8)
        val easting = columnNumber * 100_000.0 + first.second
        var northing = (row - if (zone % 2 == 0) 5 else 0).mod(20) * 100_000.0 + second.second

        // The band's lowest northing lies on the central meridian.
        val bandBottom = UtmConverter().apply { computeUtm((band - 2) * 8.0 - 80.0, zone * 6.0 - 183.0) }.northing
        while (northing < bandBottom - 100_000.0) northing += 2_000_000.0

        val bandLetter = letters[band]
        return UtmCoordinateConverter().convert(LatLngString("$zone$bandLetter$easting", "$zone$bandLetter$northing"))
    }

    // Splits "33U VP 12345" into ("33UVP", 12345.0); the digits are meters inside the square.
    private fun parse(text: String): Pair<String, Double> {
        val cleaned = text.replace(" ", "").uppercase()
        val digits = cleaned.takeLastWhile { it.isDigit() }
        require(digits.isNotEmpty() && digits.length <= 5)
        return cleaned.dropLast(digits.length) to digits.padEnd(5, '0').toDouble()
    }
}
