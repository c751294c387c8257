package app.geo2

import android.location.Location
import app.location.LatLng2
import app.location.LatLngString

/*
* changes format of coordinates and parses it
* */
class DmsCoordinateParser : CoordinateConverter {
    override fun convert(latLng: LatLngString): LatLng2 {
        return LatLng2(parseCoordinate(latLng.latitude), parseCoordinate(latLng.longitude))
    }

    companion object {
        /**
         * Hemisphere letters become signs and unit symbols become colons, so "50° 4' 30\" N" turns
         * into "+50:4:30" before Location.convert, which throws IllegalArgumentException on a
         * format it cannot read.
         */
        fun parseCoordinate(value: String): Double {
            var cleaned = value.uppercase()
                .replace(",", ".")  // change decimal sign: , to .
                .replace(" ", "")
                .replace("N", "+") // change: N to +
                .replace("E", "+") // change: E to +
                .replace("S", "-") // change: S to -
                .replace("W", "-") // change: W to -
            cleaned = cleaned.replace("°", ":") // degree symbol to :
            cleaned = cleaned.replace("'", ":")  // minute symbol to :
            cleaned = cleaned.replace("\"", ":") // second symbol to :
            // a trailing hemisphere sign moves to the front
            if (cleaned.endsWith("+") || cleaned.endsWith("-")) {
                cleaned = cleaned.last().toString() + cleaned.dropLast(1)
            }
            // The last unit symbol leaves a trailing separator, e.g. "50°4'30\"" becomes
            // "50:4:30:" and then "50:4:30".
            if (cleaned.endsWith(":")) {
                cleaned = cleaned.dropLast(1)
            }
            return Location.convert(cleaned)
        }
    }
}
