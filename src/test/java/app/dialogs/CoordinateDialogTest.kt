/*
 * Checks that the coordinate entry dialog accepts one point typed in each of its seven input
 * formats. For each format, a new dialog is shown under one tag and the format is picked by
 * calling the type field's item click listener with its list position. The fields for that format
 * are then filled and the positive button is pressed. The listener collects each returned string
 * pair, which must parse back to the point within 1e-4 degrees. The UTM and MGRS field values are
 * cut from the app's own converters, so the typed grid values describe the same point.
 */
package app.dialogs

import android.content.DialogInterface
import android.os.Looper
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.dialog.action.getValue
import app.geo.MgrsConverter
import app.geo.UtmConverter
import app.location.LatLng2
import app.location.LatLngString
import app.ui.util.DialogHelper
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoordinateDialogTest {

    @Before
    fun startProcess() = TestProcess.start()

    @Test
    fun typedCoordinateInEachFormatReachesTheListener() {
        val controller = TestProcess.themedActivity()
        val activity = controller.setup().get()
        val host = Fragment()
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val results = mutableListOf<LatLngString>()
        DialogHelper.registerBundleResultListener(host, "LatLngDialog") { _, bundle ->
            results += bundle.getValue<LatLngString>("latLng")
        }

        val point = LatLng2(50.075, 14.4)
        // Used below as [zone with band letter, easting, northing]: the latitude gives the first
        // two tokens and the second longitude token is appended.
        val utm = UtmConverter().convert(point).let { it.latitude.split(" ") + it.longitude.split(" ")[1] }
        // Used below as [zone with band letter, square letters, easting, northing], split further
        // into the dialog's separate grid fields.
        val mgrs = MgrsConverter().convert(point).let { it.latitude.split(" ") + it.longitude.split(" ")[2] }
        // format index (its position in the list) to the typed fields
        val typed = listOf(
            0 to mapOf(R.id.xFormat to "50.075", R.id.yFormat to "14.4"),
            1 to mapOf(R.id.ddSouthNorth to "N", R.id.latDegreesDd to "50.075", R.id.ddEastWest to "E", R.id.lonDegreesDd to "14.4"),
            2 to mapOf(R.id.xDd to "50.075", R.id.yDd to "14.4"),
            3 to mapOf(R.id.dmSouthNorth to "N", R.id.latDegreesDm to "50", R.id.latMinutesDm to "4.5",
                R.id.dmEastWest to "E", R.id.lonDegreesDm to "14", R.id.lonMinutesDm to "24"),
            4 to mapOf(R.id.dmsSouthNorth to "N", R.id.latDegreesDms to "50", R.id.latMinutesDms to "4", R.id.latSecondsDms to "30",
                R.id.dmsEastWest to "E", R.id.lonDegreesDms to "14", R.id.lonMinutesDms to "24", R.id.lonSecondsDms to "0"),
            5 to mapOf(R.id.usngZone to mgrs[0].dropLast(1), R.id.usngLetterNumber1 to mgrs[0].takeLast(1),
                R.id.usngLetterNumber2 to mgrs[1].take(1), R.id.usngLetterNumber3 to mgrs[1].drop(1),
                R.id.usngEasting to mgrs[2], R.id.usngNorthing to mgrs[3]),
            6 to mapOf(R.id.utmZone to utm[0].dropLast(1), R.id.utmLetterNumber to utm[0].takeLast(1),
                R.id.utmEasting to utm[1], R.id.utmNorthing to utm[2]),
        )
        // Each pass opens a fresh dialog, so results grows by exactly one per format.
        for ((index, fields) in typed) {
            val dialog = CoordinateDialog().apply {
                arguments = bundleOf()
                show(host.childFragmentManager, host, "LatLngDialog")
            }
            shadowOf(Looper.getMainLooper()).idle()
            val alert = dialog.dialog as AlertDialog
            val type = alert.findViewById<AutoCompleteTextView>(R.id.coordinatesType)!!
            // Selects the format by calling its listener directly, without opening the dropdown.
            type.onItemClickListener.onItemClick(null, null, index, 0)
            fields.forEach { (id, text) -> alert.findViewById<TextView>(id)!!.text = text }
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()

            // The !! fails the test if the returned strings do not parse.
            val latLng = results.last().toLatLng()!!
            assertEquals("format $index", results.size, index + 1)
            assertTrue("format $index: ${results.last()}", Math.abs(latLng.latitude - 50.075) < 1e-4)
            assertTrue("format $index: ${results.last()}", Math.abs(latLng.longitude - 14.4) < 1e-4)
        }
        // The DMS entry comes back in the typed units: 4.5′ is 4′ 30″, and 0.4° of longitude is
        // 24′ 0″.
        assertEquals(LatLngString("N 50° 4' 30\"", "E 14° 24' 0\""), results[4])
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
