/*
 * Checks the share text built for a saved place. The sharing manager is made from settings on an
 * untouched preferences file and a formatter. It is asked for the title and description of one
 * London place, first in the place's own DMS mode and then with every format. The description
 * holds the coordinates and a maps search link on the raw numbers. It then lists the address,
 * altitude, accuracy, read date and saved date.
 */
package app.core4

import android.content.Context
import app.files.AppSettings
import app.location.Coordinate
import app.location.Gps
import app.location.LatLng2
import app.location.ValueWithAccuracy
import app.location4.LocationAddress
import app.location4.LocationMode
import app.location4.PhotoPath
import app.location4.SavedLocationData
import app.startup.AppInitializer
import app.time.ExportTimestamp
import com.melralor.gps.coordinates.lite.TestProcess
import java.time.Instant
import modules.SettingsModule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import util.Util

@RunWith(RobolectricTestRunner::class)
class ShareTextTest {
    @Test
    fun savedPlaceIsSharedInItsFormatWithMapsLinkDetailsAndSaveDate() {
        TestProcess.start()
        val context: Context = RuntimeEnvironment.getApplication()
        val settings = AppSettings(context, context.getSharedPreferences("share", Context.MODE_PRIVATE), AppInitializer(context))
        val share = AppSessionManager(context, FragmentStore(context, Util(settings), SettingsModule.fileStorage(context)))
        val read = ExportTimestamp(Instant.ofEpochSecond(1_700_000_000))
        // One day (86 400 s) after the reading, so the read date and saved date differ.
        val saved = ExportTimestamp(Instant.ofEpochSecond(1_700_086_400))
        val place = SavedLocationData(
            "7", "Gate", PhotoPath(null, null), PhotoPath(null, null), false, saved, null, null, null,
            Coordinate(LatLng2(51.5, -0.125), read, 3.0, Gps), ValueWithAccuracy(11.0, null), null,
            LocationAddress("London", null, "UK", "Mall 1"), LocationMode.DMS
        )
        val text = share.createLocationShare(place)
        assertEquals("Gate", text.title)
        // -0.125° is 7.5′, shown as 7′ 30.0″ west; 11 m / 0.9144 = 12.03 yd and 3.0 / 0.9144 =
        // 3.28 yd; the null state prints as a dash.
        assertEquals(
            "Latitude (DMS): N 51° 30' 0.0\"\nLongitude (DMS): W 0° 7' 30.0\"\n" +
                "https://www.google.com/maps/search/?api=1&query=51.5,-0.125\n\n" +
                "Street: Mall 1\nCity: London\nState: -\nCountry: UK\n\n" +
                "Altitude: 12.03 yd a.s.l\nAccuracy: 3.28 yd\nRead date: ${Util.formatDate(read)}\n" +
                "Saved: ${Util.formatDate(saved)}\n",
            text.description
        )

        // ALL mode gives each format a latitude line and a longitude line, in the order DD, DDM,
        // DMS, UTM, MGRS, and the label is the text between the parentheses.
        val all = share.createLocationShare(place.copy(locationMode = LocationMode.ALL)).description!!.lines()
        assertEquals(listOf("DD", "DD", "DDM", "DDM", "DMS", "DMS", "UTM", "UTM", "MGRS", "MGRS"), all.take(10).map { it.substringAfter('(').substringBefore(')') })
        assertEquals("Latitude (UTM): 30U 699542", all[6])
    }
}
