/*
 * Checks that the address edit dialog returns edited fields only when confirmed. One draw result
 * carrying a new location is opened twice under the same tag. Each time, the street field must
 * show the stored value, and then the state and country are changed. The positive button is
 * pressed the first time and the negative button the second. The listener records the address of
 * each returned location.
 */
package app.dialogs

import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.dialog.action.getValue
import app.draw.DrawResult
import app.location.Coordinate
import app.location.Gps
import app.location.LatLng2
import app.location4.DrawResultWithLocation
import app.location4.LocationAddress
import app.location4.LocationMode
import app.location4.NewLocationData
import app.time.ExportTimestamp
import app.ui.util.DialogHelper
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import java.io.File
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MarkerEditDialogTest {

    @Before
    fun startProcess() = TestProcess.start()

    @Test
    fun editedAddressIsKeptOnlyForThePositiveButton() {
        val controller = TestProcess.themedActivity()
        val activity = controller.setup().get()
        val host = Fragment()
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val results = mutableListOf<LocationAddress>()
        DialogHelper.registerBundleResultListener(host, "EditAddressDialog") { _, bundle ->
            results += bundle.getValue<DrawResultWithLocation>("drawResultWithLocationData").locationData.address
        }
        val original = LocationAddress("2000 Sydney", null, "Australia", "Bridge St 1")
        val place = NewLocationData(
            Coordinate(LatLng2(-33.8688, 151.2093), ExportTimestamp(Instant.EPOCH), 4.0, Gps),
            null, null, original, LocationMode.DD, null
        )
        val result = DrawResultWithLocation(DrawResult(File("in.jpg"), File("out.jpg"), null), place)

        // Positive first, then negative, so the two results arrive in that order.
        for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)) {
            val dialog = MarkerEditDialog().apply {
                arguments = bundleOf("drawResultWithLocationData" to result)
                show(host.childFragmentManager, host, "EditAddressDialog")
            }
            shadowOf(Looper.getMainLooper()).idle()
            val alert = dialog.dialog as AlertDialog
            assertEquals("Bridge St 1", alert.findViewById<EditText>(R.id.streetWithHouseNumberEdit)!!.text.toString())
            alert.findViewById<EditText>(R.id.stateEdit)!!.setText("NSW")
            // A single space, which the positive result turns into a null country.
            alert.findViewById<EditText>(R.id.countryEdit)!!.setText(" ")
            alert.getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        // Positive keeps the new state and clears the blank country, while negative still reports
        // a result but with the address unchanged.
        assertEquals(listOf(LocationAddress("2000 Sydney", "NSW", null, "Bridge St 1"), original), results)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
