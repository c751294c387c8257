package app.dialogs

import app.location.LatLngString

/**
 * Joins the typed parts of a coordinate into the text geo.CoordinateSystem writes and
 * LatLngString.toLatLng reads: hemisphere letter first, e.g. "N 50° 4' 30.0\"".
 */
object CoordinateParser {
    fun parseDms(ns: Char, latD: String, latM: String, latS: String, ew: Char, lonD: String, lonM: String, lonS: String) =
        LatLngString("$ns $latD° $latM' $latS\"", "$ew $lonD° $lonM' $lonS\"")

    fun parseDdm(ns: Char, latD: String, latM: String, ew: Char, lonD: String, lonM: String) =
        LatLngString("$ns $latD° $latM'", "$ew $lonD° $lonM'")
}
