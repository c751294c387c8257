package app.geo2

import app.location.LatLng2
import app.location.LatLngString
import java.lang.Math.pow
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

/**
 * These fields are overwritten by every convert call and keep the intermediate values of the last
 * conversion.
 */
open class UtmCoordinateConverter : CoordinateConverter {
    var easting = 0.0
    var northing = 0.0
    var fp = 0.0
    var q11 = 0.0
    var q12 = 0.0
    var q13 = 0.0
    var q14 = 0.0

    override fun convert(latLng: LatLngString): LatLng2 {
        val zoneNumber: Int
        val zoneChar: Char // Used to decide if N or S

        // Latitude holds zone digits, band letter and easting, e.g. "33U500000". Longitude holds
        // one leading non-digit and the northing, e.g. "N5500000".
        val UTM = latLng.latitude.replace(" ", "").uppercase()
        val EN = latLng.longitude.replace(" ", "").uppercase()

        // 1. Parse Zone/Easting/Northing
        val zoneNumberEndIndex = UTM.indexOfFirst { !it.isDigit() }

        val easting1 = EN.indexOfFirst { !it.isDigit() && it != '.' }

        // If latitude has no letter, the index is -1 and substring throws. If it has no leading
        // digits, toInt throws NumberFormatException.
        zoneNumber = UTM.substring(startIndex = 0, endIndex = zoneNumberEndIndex).toInt()

        require(UTM[zoneNumberEndIndex].isLetter())

        zoneChar = UTM[zoneNumberEndIndex]

        easting = UTM.substring(startIndex = zoneNumberEndIndex + 1, endIndex = UTM.length).toDouble()
        // With no non-digit other than a decimal point in longitude the index is -1, so parsing starts at 0 and the whole
        // string is read.
        northing = EN.substring(startIndex = easting1+1, endIndex = EN.length).toDouble()

        // Zone letters 'ACDEFGHJKLM' are South, the others North.
        var isNorthern = true
        // For southern bands the northing becomes a distance south of the 10000000 m false
        // northing. The latitude sign is restored at the end.
        if (zoneChar in "ACDEFGHJKLM") {
            isNorthern = false
            northing = 10000000 - northing // Reverse False Northing for South
        }

        val Ε2 = 0.006739497 // Earth's Eccentricity
        val k0 = 0.9996 // UTM scale factor

        val e1 = 0.081819191
        val n0 = northing / k0

        val a=6378137.0//m
        val mju=n0/(a*(1-pow(e1,2.0)/4-3*pow(e1,4.0)/64-5*pow(e1,6.0)/256))
        val e11=(1-pow((1-pow(e1,2.0)),0.5))/(1+pow((1-pow(e1,2.0)),0.5))
        val j1=3*e11/2-27* pow(e11,3.0)/32
        val j2=21* pow(e11,2.0)/16-55* pow(e11,4.0)/32
        val j3=151* pow(e11,3.0)/96
        val j4=1097* pow(e11,4.0)/512
        fp=mju+j1* sin(2*mju)+j2* sin(4*mju)+j3* sin(6*mju)+j4* sin(8*mju)
        val cTerm=Ε2* pow(cos(fp),2.0)
        val t1= pow(tan(fp),2.0)
        //N
        val N1 = a / pow(1 - pow(e1 * sin(fp), 2.0), 0.5)
        //R
        val r1= a*(1-pow(e1,2.0))/ pow((1-pow(e1* sin(fp),2.0)), (3.0/2.0))
        // Offset from the 500000 m false easting, scaled to radians of arc. Its sign is reversed,
        // so the longitude term is subtracted.
        val dTerm = (500000 - easting) / (N1 * k0)

        q11 = N1 * tan(fp) / r1

        q12 = dTerm * dTerm / 2

        q13 = ((5 + 3 * t1 + 10 * cTerm - 4 * cTerm * cTerm - 9 * Ε2) * pow(dTerm, 4.0) / 24)


        q14 = ((61 + 90 * t1 + 298 * cTerm + 45 * t1 * t1 - 252 * Ε2 - 3 * cTerm * cTerm) * pow(dTerm, 6.0) / 720)

        val q1 = q11*(q12-q13+q14)

        val q22=(1+2*t1+cTerm)*pow(dTerm,3.0)/6

        val q23=(5-2*cTerm+28*t1-3*pow(cTerm, 2.0)+8*Ε2+24* pow(t1,2.0))*pow(dTerm,5.0)/120
        val l = 6
        // l0 is central meridian
        val l0 = if (zoneNumber > 0) zoneNumber * l - 183.0 else 3.0
        val ll= l0-((dTerm-q22+q23)/cos(fp))*180/PI

        var lat = 180 * (fp - q1) / PI
        if (!isNorthern) {
            lat = -lat
        }
        // Latitude and longitude, both in degrees.
        return LatLng2(latitude = lat, longitude = ll)
    }


}
