/*
 * Checks the front screen's compass-tab binding under Robolectric with native graphics. One test
 * feeds a stub view model's coordinate and time state flows into the binding and reads the bound
 * texts, both at first bind and after the flows change. The other pushes one device orientation
 * into the compass overlay and reads the drawn pixels. Both tests start the test process, set up a
 * themed activity, inflate the front layout with no parent, attach its root and idle the main
 * looper before asserting. Both destroy the activity and let the looper run on for a second at the
 * end.
 */
package app.ui

import com.melralor.gps.coordinates.lite.TestProcess
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import app.compass.CompassOverlayView
import app.front.coroutines.ScreenViewModel
import app.location.LatLngString
import app.location2.LocationDataView
import app.location4.LocationData2
import app.location4.LocationDataParams
import app.location4.LocationMode
import app.location4.NoPhoto
import app.ui.layout.OrientationTabMediator
import com.google.android.gms.location.DeviceOrientation
import com.google.android.gms.location.DeviceOrientationListener
import com.melralor.gps.coordinates.lite.R
import java.io.File
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes Canvas drawing write real pixels into the bitmap, which the needle
 * test reads back with getPixel.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CompassTabsBindingTest {

    /**
     * Shared with FrontModel.coordinatesFlow, so assigning a new value here after binding reaches
     * the bound views. It stays null until the test sets it.
     */
    private val coordinates = MutableStateFlow<LocationDataView?>(null)
    /**
     * Shared with FrontModel.timeFlow; the initial "5 s" is what the first title assertion
     * expects.
     */
    private val time = MutableStateFlow("5 s")

    /** The front view model's flows that the binding reads; the rest are never read. */
    private inner class FrontModel : ScreenViewModel() {
        // An inner class, so it can hand the binding the test's own two flow fields instead of
        // copies.
        override val locationFlow = MutableStateFlow(null)
        override val formatFlow = MutableStateFlow(LocationMode.ALL)
        override val coordinatesFlow = coordinates
        override val timeFlow = time
        // Reading stateFlow or eventFlow throws, so any binding expression that touched them would
        // fail the test.
        override val stateFlow get() = throw UnsupportedOperationException()
        override val eventFlow get() = throw UnsupportedOperationException()
        // Empty shared flows that never emit here.
        override val updateEvents = MutableSharedFlow<app.location.LocationData>()
        override val tutorialEvents = MutableSharedFlow<Unit>()
        // Commands are no-ops; the test checks only what the binding reads.
        override fun setCoordinateFormat(format: LocationMode) {}
        override fun exportLocation(file: File, timeout: Long?, locationData: LocationData2) {}
        override fun shareLocation(locationData: LocationData2, params: LocationDataParams) {}
        override fun importLatLng(latLngString: LatLngString) {}
        override fun onStart() {}
        override fun onStop() {}
        override fun onResume() {}
        override fun onPause() {}
    }

    /**
     * Fills only the altitude (5th), accuracy (6th) and satellites (13th) slots of
     * LocationDataView; the rest are empty strings, NoPhoto, false or null. For example, texts("±4
     * m", "240 m", "9") is later shown as status "±4 m", subtitle "9" and value "240 m".
     */
    private fun texts(accuracy: String, altitude: String, satellites: String) = LocationDataView(
        "", "", "", "", altitude, accuracy, "", "", "", "", "", "", satellites,
        NoPhoto, NoPhoto, "", false, "", null)

    @Test
    fun frontTabsShowTheViewModelsCoordinateAndTimeTexts() {
        TestProcess.start()
        val controller = TestProcess.themedActivity(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()
        // Inflated with a null parent; the root gets its layout params only when setContentView
        // attaches it.
        val binding = CompassTabsBinding(activity.layoutInflater.inflate(R.layout.fragment_front, null))
        // Set before the view model, so the first binding pass already has texts to show.
        coordinates.value = texts("±4 m", "240 m", "9")
        binding.viewModel = FrontModel()
        // Without a lifecycle owner, data binding does not collect the view model's flows and the
        // texts would never update.
        binding.lifecycleOwner = activity
        activity.setContentView(binding.root)
        // Runs the pending binding and flow collection on the main looper before the texts are
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("5 s", binding.titleText.text.toString())
        assertEquals(listOf("±4 m", "9", "240 m"),
            listOf(binding.statusText, binding.subtitleText, binding.valueText).map { it.text.toString() })

        // Both flows change before a single idle; the asserts check that one pass picks up both
        // values.
        time.value = "6 s"
        coordinates.value = texts("±3 m", "241 m", "10")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("6 s", binding.titleText.text.toString())
        assertEquals("±3 m", binding.statusText.text.toString())
        controller.pause().stop().destroy()
        // Advances the main looper's clock by a second, so delayed tasks posted during teardown
        // run inside this test.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    @Test
    fun compactCompassTurnsItsNeedleToTheHeadingItIsGiven() {
        TestProcess.start()
        val controller = TestProcess.themedActivity(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()
        val binding = CompassTabsBinding(activity.layoutInflater.inflate(R.layout.fragment_front, null))
        activity.setContentView(binding.root)
        shadowOf(Looper.getMainLooper()).idle()
        // The overlay is the compass container's first child.
        val overlay = binding.compassView.getChildAt(0) as CompassOverlayView
        // Reads the overlay's private listenerRegistry by reflection, so the test can call the
        // orientation listener directly instead of waiting for sensors.
        val registry = CompassOverlayView::class.java.getDeclaredField("listenerRegistry")
            .apply { isAccessible = true }.get(overlay) as OrientationTabMediator

        // Facing east, north (the needle's red tip) lies to the left of the centre.
        (registry.adapter as DeviceOrientationListener).onDeviceOrientationChanged(
            DeviceOrientation.Builder(floatArrayOf(0f, 0f, 0f, 1f), 90f, 5f, 0L).build())
        // 350 by 350 pixels puts the centre at (175, 175).
        val bitmap = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888)
        // The overlay needs a layout before drawing; otherwise it has no size.
        overlay.layout(0, 0, 350, 350)
        overlay.draw(Canvas(bitmap))

        // A heading of 90f passed to the builder comes out as a bearing of 90.
        assertEquals(90, overlay.bearing)
        // The needle runs from 0.8 radius (80 px) one side of the centre to the other.
        val reddish = { x: Int, y: Int -> bitmap.getPixel(x, y).let { Color.red(it) > 200 && Color.green(it) < 200 } }
        // 175 - 70 = 105 lies 70 px left of the centre, inside the 80 px half-needle, so it falls
        // on the red north tip.
        assertTrue(reddish(175 - 70, 175))
        // A point 70 px above the centre must not be red, because at a heading of 90 the tip no
        // longer points up.
        assertFalse(reddish(175, 175 - 70))
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
