/*
 * Checks that the map zoom dialog opens at the zoom passed in and returns the zoom chosen on its
 * slider. The dialog needs Hilt injection, so it is hosted in a minimal Hilt activity rather than
 * the shared themed one. The host fragment's listener collects the action together with the zoom
 * float. A tap on the slider moves its value, and the positive button must report that value.
 */
package app.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.dialog.action.PositiveAction
import app.location.LatLng2
import app.ui.util.DialogHelper
import com.google.android.material.slider.Slider
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A Hilt activity as MainActivity is one. Like MainActivity it holds the activity's permission
 * checker from its creation, since the checker registers its request with the activity, which
 * is allowed only before STARTED.
 */
class HiltHostActivity : FragmentActivity(), GeneratedComponentManager<Any> {
    /**
     * Holds the Hilt activity component, which generatedComponent() hands to fragments that ask
     * their activity for it.
     */
    private val components = ActivityComponentManager(this)

    override fun generatedComponent(): Any = components.generatedComponent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A throwaway dialog injected during onCreate, so anything the injected graph registers
        // with the activity is created before STARTED.
        val probe = MapDialog()
        // Casts the activity component to its fragment builder entry point, builds a fragment
        // component around the probe and injects it with the generated injector.
        val fragments = (generatedComponent() as FragmentComponentManager.FragmentComponentBuilderEntryPoint).fragmentComponentBuilder()
        (fragments.fragment(probe).build() as MapDialog_GeneratedInjector).injectMapDialog(probe)
    }
}

@RunWith(RobolectricTestRunner::class)
class MapDialogTest {

    @Before
    fun startProcess() = TestProcess.start()

    @Test
    fun opensAtTheGivenZoomAndReturnsTheSlidersZoom() {
        // The theme is set before setup() so the Material slider and dialog inflate under a
        // Material theme.
        val controller = Robolectric.buildActivity(HiltHostActivity::class.java)
            .also { it.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light) }
        val activity = controller.setup().get()
        val host = Fragment()
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val results = mutableListOf<Pair<Any?, Float>>()
        DialogHelper.registerBundleResultListener(host, "MapZoomDialog") { _, bundle ->
            results += bundle.get("baseDialogAction") to bundle.getFloat("zoom")
        }

        val dialog = MapDialog().apply {
            arguments = bundleOf("zoom" to 12.5f, "latLng" to LatLng2(50.075, 14.4))
            show(host.childFragmentManager, host, "MapZoomDialog")
        }
        shadowOf(Looper.getMainLooper()).idle()
        val alert = dialog.dialog as AlertDialog
        val slider = alert.findViewById<Slider>(R.id.mapZoom)!!
        assertEquals(12.5f, slider.value)

        // A tap at three quarters of the track moves the thumb there.
        val time = SystemClock.uptimeMillis()
        val x = slider.width * 0.75f
        val y = slider.height / 2f
        // A down and an up at the same point, ten milliseconds apart, make a tap.
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0))
        // Only checks that the value moved, because the exact value depends on the measured width
        // and the slider's range.
        assertNotEquals(12.5f, slider.value)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The reported zoom must equal the slider's value at the moment of the press.
        assertEquals(listOf<Pair<Any?, Float>>(PositiveAction to slider.value), results)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
