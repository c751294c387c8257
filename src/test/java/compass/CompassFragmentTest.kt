/*
 * Checks the compass screen against a fixed target at 48.0, 11.0. open sets the distance unit,
 * adds a CompassFragment to a themed activity and feeds the location reader one fix about 10 km
 * east of the target. The first test reads the bound latitude, distance and bearing texts in
 * metres and then in miles; the second sends a heading and calls calibrate twice. setUp creates
 * the location reader that open reaches through its instance, and restore undoes the process-wide
 * state so each test starts from the same units.
 */
package compass

import android.location.Location
import android.os.Looper
import androidx.core.os.bundleOf
import app.compass.calibration.CalibrateCompassDialog
import app.location.Coordinate
import app.location.DistanceUnit
import app.location.Gps
import app.location.LatLng2
import app.location.LocationData
import app.location.reader.LocationReaderManager
import app.location.updates.LocationUpdate
import app.time.ExportTimestamp
import com.melralor.gps.coordinates.lite.TestProcess
import com.quanoria.android.apps.gps.compass.lib.android.R
import com.quanoria.android.apps.gps.compass.lib.android.ui.compass.CompassFragment
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import units.AlignmentMode

@RunWith(RobolectricTestRunner::class)
class CompassFragmentTest {
    @Before
    fun setUp() {
        // The process starts before the reader is built, since the reader comes from modules that
        // take the application.
        TestProcess.start()
        val app = RuntimeEnvironment.getApplication()
        modules.LocationModule.locationReader(app, modules.SettingsModule.appSettings(app))
    }

    /**
     * Holds every activity opened by open, so restore can drive each one through to destroyed.
     */
    private val activities = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    /** The activities end, the reader's lifecycle observer goes and the units are as before the test. */
    @After
    fun restore() {
        activities.forEach { it.pause().stop().destroy() }
        LocationReaderManager.instance?.let { app.lifecycle2.AppLifecycleTracker.instance?.processLifecycle?.lifecycle?.removeObserver(it) }
        CompassSource.instance.applyUnits(AlignmentMode.Default, DistanceUnit.Meter)
    }

    private fun open(unit: DistanceUnit): CompassFragment {
        // Units are set before the activity and fragment exist, so the screen opens with them.
        CompassSource.instance.applyUnits(AlignmentMode.Default, unit)
        val activity = TestProcess.themedActivity().setup().also { activities += it }.get()
        val fragment = CompassFragment().apply { arguments = bundleOf("targetLatLng" to LatLng2(48.0, 11.0)) }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // A fix about 10 km east of the target, so the target lies due west (270, not 90).
        val fix = Location("gps").apply { latitude = 48.0; longitude = 11.1341 }
        // The fix is handed straight to the reader, with no location provider involved. The looper
        // is then idled so the screen picks it up.
        LocationReaderManager.instance!!.onLocationChanged(
            LocationData(Coordinate(LatLng2(48.0, 11.1341), ExportTimestamp(java.time.Instant.now()), 5.0, Gps), null, null, null, null, null, null, fix)
        )
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    private fun CompassFragment.binding() = FragmentCompassBinding::class.java.let {
        // Data binding keeps the binding as a tag on its root view, and it is read back from
        // there.
        requireView().getTag(androidx.databinding.library.R.id.dataBinding) as FragmentCompassBinding
    }

    @Test
    fun theScreenShowsBearingAndDistanceToTheTargetInTheChosenUnits() {
        val metres = open(DistanceUnit.Meter).binding()
        assertEquals("48.000000", metres.boundView3.text.toString())
        // The roughly 10 km distance shows as 10007.26 m. In miles that is 10007.26 / 1609.344,
        // about 6.218, shown as 6.22 mi.
        assertEquals("10007.26 m", metres.boundView6.text.toString())
        assertEquals(270, metres.viewModel.currentLocationFlow.value)
        val miles = open(DistanceUnit.Mile).binding()
        assertEquals("6.22 mi", miles.boundView6.text.toString())
    }

    @Test
    fun theDialTurnsWithTheHeadingAndCalibrateShowsItsDialogOnce() {
        val fragment = open(DistanceUnit.Meter)
        (fragment.viewModel as app.compass.CompassViewModel).onLocationUpdate(LocationUpdate(123.4f))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("123", fragment.binding().boundView7.text.toString())
        fragment.onMenuItemSelected(R.id.action_calibrate)
        shadowOf(Looper.getMainLooper()).idle()
        fragment.onMenuItemSelected(R.id.action_calibrate)
        shadowOf(Looper.getMainLooper()).idle()
        // The second calibrate must not add a second dialog while the first one is there.
        assertEquals(1, fragment.childFragmentManager.fragments.count { it is CalibrateCompassDialog })
    }
}
