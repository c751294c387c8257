package formatting

import app.location.LatLngString

/**
 * MGRS text: both fields carry the grid zone and 100 km square, latitude then the five-digit
 * easting, longitude the five-digit northing, e.g. "33U VP 12345" / "33U VP 67890".
 */
object SentenceTypeMap {
    fun formatMgrs(
        band: Char,
        zone: String,
        column: Char,
        row: Char,
        easting: String,
        northing: String
    ): LatLngString = LatLngString("$zone$band $column$row $easting", "$zone$band $column$row $northing")
}
