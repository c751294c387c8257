/*
 * Shows the GPS connection guide, a LocationFragment dialog, on a themed activity with no location
 * permission. It checks that the first row names the permission check and that the row's fix
 * button starts a permission request. Setup and teardown move the process lifecycle to RESUMED and
 * back to STOPPED, as the view model test does.
 */
package app.connectivity

import android.Manifest
import android.app.Application
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import app.lifecycle2.AppLifecycleTracker
import app.location.reader.LocationReaderManager
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GpsConnectionGuideDialogTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestProcess.start()
        (requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    @After
    fun tearDown() {
        // Removing the reader manager's observer before ON_STOP keeps it from receiving that
        // event.
        LocationReaderManager.instance?.let { requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycle.removeObserver(it) }
        (requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    @Test
    fun guideShowsTheFailedCheckAndItsFixButtonAsksForTheFix() {
        // The GPS provider reads the fix; no location permission is granted, so the first check fails.
        app.getSharedPreferences(app.packageName + "_preferences", 0).edit().putString(app.getString(R.string.settings_location_reader), "1").commit()
        modules.LocationModule.locationReader(app, modules.SettingsModule.appSettings(app))
        val controller = TestProcess.themedActivity()
        val activity = controller.setup().get()

        // An empty arguments bundle is set before show.
        val guide = LocationFragment().apply { arguments = bundleOf() }
        guide.show(activity.supportFragmentManager, activity, "GpsConnectionGuideDialog")
        var row: android.view.View? = null
        // Polls up to 100 rounds, idling the looper and sleeping 10 ms, until the first row shows
        // its fix button. After the loop the row may still be null, and the assertions below then
        // fail.
        for (i in 1..100) {
            shadowOf(Looper.getMainLooper()).idle()
            row = guide.dialog?.findViewById<RecyclerView>(R.id.app_recycler)?.getChildAt(0)
            if (row?.findViewById<Button>(R.id.fix_button)?.isShown == true) break
            Thread.sleep(10)
        }
        assertEquals(guide, activity.supportFragmentManager.findFragmentByTag("GpsConnectionGuideDialog"))
        assertEquals(app.getString(R.string.guide_location_permission), row!!.findViewById<TextView>(R.id.description)!!.text.toString())

        row!!.findViewById<Button>(R.id.fix_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric records the activity's last permission request instead of showing the system
        // dialog.
        val asked = shadowOf(activity).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION))
        // Torn down here and idled for a second, so the activity's destroy work runs inside the
        // test.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
