/*
 * Tests the coordinate formats in CoordinateSystem. Every format must write LatLngString text that
 * toLatLng reads back within 1e-4 degrees, and some outputs must match exact text. Hand-typed
 * variants must also read, while text that is no coordinate gives null. Each location source must
 * survive toRawString and LocationInputParser.parse.
 */
package app.location

import geo.CoordinateSystem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoordinatesTest {
    /**
     * The points cover all four pairings of north or south with east or west, so every sign and
     * hemisphere letter is exercised.
     */
    private val points = listOf(
        LatLng2(50.0755, 14.4378),
        LatLng2(-33.8688, 151.2093),
        LatLng2(40.7128, -74.006),
        LatLng2(-22.9068, -43.1729),
        LatLng2(64.1466, -21.9426)
    )

    @Test
    fun everyFormatIsWrittenAndReadBack() {
        // Every entry of the enum is covered, so any new format must round-trip as well.
        for (system in CoordinateSystem.entries) {
            for (point in points) {
                val text = system.format(point)
                val read = text.toLatLng()!!
                assertEquals("$system $text", point.latitude, read.latitude, 1e-4)
                assertEquals("$system $text", point.longitude, read.longitude, 1e-4)
            }
        }
    }

    @Test
    fun formatsWriteTheExpectedText() {
        val prague = points[0]
        assertEquals(LatLngString("N 50.07550°", "E 14.43780°"), CoordinateSystem.DD.format(prague))
        // 33.8688° is 33° plus 0.8688 × 60 = 52.128'.
        assertEquals(LatLngString("S 33° 52.128'", "E 151° 12.558'"), CoordinateSystem.DDM.format(points[1]))
        // 40.7128° gives 0.7128 × 60 = 42.768, so 42' and 0.768 × 60 = 46.1"; 74.006° gives 0.006
        // × 3600 = 21.6".
        assertEquals(LatLngString("N 40° 42' 46.1\"", "W 74° 0' 21.6\""), CoordinateSystem.DMS.format(points[2]))
        // 3° E on the equator is zone 31's central meridian, so the easting is 500000 and the
        // northing 0.
        assertEquals(LatLngString("31N 500000", "31N 0"), CoordinateSystem.UTM.format(LatLng2(0.0, 3.0)))
        assertEquals(LatLngString("31N EA 00000", "31N EA 00000"), CoordinateSystem.MGRS.format(LatLng2(0.0, 3.0)))
    }

    @Test
    fun typedTextWithTheHemisphereLastOrADecimalNorthingReads() {
        // 4'30" is 0.075°, and the trailing S and W make both values negative.
        val dms = LatLngString("50°4'30\"S", "14°24'0\"W").toLatLng()!!
        assertEquals(-50.075, dms.latitude, 1e-4)
        assertEquals(-14.4, dms.longitude, 1e-4)
        // A bare northing takes its zone from the first field and must read like the whole-metre
        // text within 1e-4 degrees.
        val utm = LatLngString("31N 500000", "5500000.5").toLatLng()!!
        assertEquals(LatLngString("31N 500000", "31N 5500000").toLatLng()!!.latitude, utm.latitude, 1e-4)
    }

    @Test
    fun textThatIsNoCoordinateIsRefused() {
        assertNull(LatLngString("hello", "world").toLatLng())
        // 95° lies beyond the pole, so it is refused.
        assertNull(LatLngString("N 95°", "E 10°").toLatLng())
        // A UTM position with an empty second field is refused, as are two fields naming different
        // zones.
        assertNull(LatLngString("33U 500000", "").toLatLng())
        assertNull(LatLngString("33U VP 12345", "34U VP 12345").toLatLng())
    }

    @Test
    fun storedProviderTextReadsBackAsTheSource() {
        for (source in listOf(Gps, Fused, LatLngInput, AddressInput, Bluetooth("GPS 10"))) {
            assertEquals(source, LocationInputParser.parse(source.toRawString()))
        }
    }
}
