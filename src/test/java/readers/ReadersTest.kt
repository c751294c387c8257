/*
 * Robolectric tests for the location readers: the front screen's coordinate page following GPS
 * readings across a trip to the background, a Bluetooth reader failing to start once per process
 * resume, a UTM round trip, and the connection guide's rows. The process lifecycle is driven by
 * hand through AppLifecycleTracker's LifecycleRegistry, so reader managers observing it start and
 * stop on these events. tearDown destroys any activity, closes and clears the database singleton,
 * unregisters the readers and moves the process lifecycle to ON_STOP. TestProcess.start runs
 * before each test.
 */
package readers

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import app.connectivity.LocationFragment
import app.lifecycle2.AppLifecycleTracker
import app.location.LatLng2
import app.location.LatLngString
import app.location.LocationData
import app.location.reader.BluetoothReaderType
import app.location.reader.LocationListener
import app.location.reader.LocationReaderManager
import app.location.reader.ReaderConfig
import app.location.reader.ReaderParams
import app.location.reader.ServiceState
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import com.melralor.gps.coordinates.lite.model.database.LocationDatabase
import com.melralor.gps.coordinates.lite.ui.MainActivity
import com.melralor.gps.coordinates.lite.ui.front.FrontFragment
import geo.CoordinateSystem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.time.Duration.Companion.seconds

@RunWith(RobolectricTestRunner::class)
class ReadersTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestProcess.start()
    }

    /**
     * Set by tests that build MainActivity, so tearDown can destroy it.
     */
    private var controller: ActivityController<MainActivity>? = null
    /**
     * A reader made by a test, so tearDown can unregister it from the process lifecycle.
     */
    private var reader: LocationReaderManager? = null

    @After
    fun tearDown() {
        // Each step runs only when a test created an activity.
        controller?.pause()?.stop()?.destroy()
        // Lets work posted during teardown run before the database closes.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        LocationDatabase.instance?.close()
        // Clearing the singleton lets the next test open a fresh database.
        LocationDatabase.instance = null
        // Both the shared manager and the test's own reader observe the process lifecycle;
        // removing them keeps later tests' events from reaching them. requireNotNull throws if no
        // tracker exists.
        listOfNotNull(LocationReaderManager.instance, reader).forEach { requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycle.removeObserver(it) }
        // Moves the hand-driven process lifecycle back down, so the next test starts from a
        // stopped process.
        process(Lifecycle.Event.ON_STOP)
    }

    /**
     * The cast throws if the process lifecycle is not a LifecycleRegistry.
     */
    private fun process(event: Lifecycle.Event) =
        (requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycle as LifecycleRegistry).handleLifecycleEvent(event)

    /**
     * Runs every task due on the paused main looper without advancing its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Writes the drawn view to target/<name>.png for inspection; the target directory must exist.
     */
    private fun saveWindow(root: android.view.View, name: String) {
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun openFormatPageFollowsEachNewFix() {
        app.getSharedPreferences(app.packageName + "_preferences", 0).edit().putString(app.getString(R.string.settings_location_reader), "1").commit()
        // The granted permissions and the enabled GPS provider let the reader receive the
        // simulated locations.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)!!
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Kept in controller so the loop can cycle it and tearDown can destroy it.
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get()
        idle()
        val front = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as FrontFragment
        // The pager's page for DD sits one position after its enum ordinal.
        val position = CoordinateSystem.DD.ordinal + 1
        front.requireBinding().pager.setCurrentItem(position, false)
        idle()
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" followed by its item id,
        // which here is the position.
        val page = front.childFragmentManager.findFragmentByTag("f$position") as app.front.coroutines.LocationFragment
        for ((index, fix) in listOf(LatLng2(-22.9068, -43.1729), LatLng2(35.6762, 139.6503), LatLng2(51.5072, -0.1276)).withIndex()) {
            // The last fix comes after the app went to the background and back.
            if (index == 2) controller!!.pause().stop().start().resume()
            // A minute apart, so the provider's minimum time passes.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
            // Each reading carries the current wall-clock and elapsed-realtime values, so it
            // counts as the newest.
            shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = fix.latitude; longitude = fix.longitude; accuracy = 4f; time = System.currentTimeMillis()
                elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
            })
            idle()
            // Title and subtitle together must equal the formatted point for every reading,
            // including the one after the restart.
            assertEquals(CoordinateSystem.DD.format(fix), LatLngString(page.viewDB.titleView.text.toString(), page.viewDB.subtitleView.text.toString()))
        }
        saveWindow(activity.window.decorView, "front")
    }

    @Test
    fun unpairedReceiverFailsToStartOncePerResume() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT)
        // Resuming the process first means the reader starts as soon as it is constructed.
        process(Lifecycle.Event.ON_RESUME)
        val states = mutableListOf<ServiceState>()
        // Started as it is made, as the process is resumed; no device named GNSS-1 is paired.
        val reader = LocationReaderManager(ReaderParams(BluetoothReaderType("GNSS-1"), 1.seconds, 0.0), ReaderConfig(app)).also { this.reader = it }
        reader.addOnChangeListener(object : LocationListener {
            override fun onLocationChanged(location: LocationData) {}
            override fun onStateChanged(state: ServiceState) { states += state }
        })
        // Three seconds of looper time for the connection attempt to fail.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        assertEquals(ServiceState.FailedToStart, reader.state)
        // The first failure happens before the listener exists, so the listener heard nothing.
        assertEquals(emptyList<ServiceState>(), states)
        process(Lifecycle.Event.ON_PAUSE)
        process(Lifecycle.Event.ON_RESUME)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        // One pause and resume give exactly one stop and one more failed start.
        assertEquals(listOf(ServiceState.Stopped, ServiceState.FailedToStart), states)
    }

    @Test
    fun typedUtmPointComesBackAsTyped() {
        // A zone with its easting in the first field and its northing in the second.
        val typed = LatLngString("23K 800000", "23K 7460000")
        val back = CoordinateSystem.UTM.format(typed.toLatLng()!!)
        // The written metres are truncated, so the point comes back within a metre.
        assertEquals(typed.latitude, back.latitude)
        // Only the metres after the zone are compared, within 1.0.
        assertEquals(7460000.0, back.longitude.substringAfter(" ").toDouble(), 1.0)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun guideShowsAllItsRows() {
        // Resumed first, so the reader built below is started.
        process(Lifecycle.Event.ON_RESUME)
        // GPS reader, permitted and on: the rows up to the internet check (or the fix) are listed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)!!).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        app.getSharedPreferences(app.packageName + "_preferences", 0).edit().putString(app.getString(R.string.settings_location_reader), "1").commit()
        // Builds the location reader from the stored setting before the dialog opens.
        modules.LocationModule.locationReader(app, modules.SettingsModule.appSettings(app))
        val controller = TestProcess.themedActivity()
        val activity = controller.setup().get()
        // Empty arguments, as the guide reads them.
        val guide = LocationFragment().apply { arguments = bundleOf() }
        guide.show(activity.supportFragmentManager, activity, "GpsConnectionGuideDialog")
        var list: RecyclerView? = null
        // Waits up to 300 rounds of 20 ms for at least four rows.
        for (i in 1..300) {
            shadowOf(Looper.getMainLooper()).idle()
            list = guide.dialog?.findViewById(R.id.app_recycler)
            if ((list?.adapter?.itemCount ?: 0) >= 4) break
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        saveWindow(guide.dialog!!.window!!.decorView, "guide")

        // Every row has a child view, so the list laid out all of its rows at once.
        assertEquals(list!!.adapter!!.itemCount, list.childCount)
        val last = list.getChildAt(list.childCount - 1)
        // The last row ends above the list's bottom padding, so nothing is cut off.
        assertTrue("${last.bottom} > ${list.height}", last.bottom <= list.height - list.paddingBottom)
        assertTrue(last.findViewById<android.view.View>(R.id.fix_button)!!.isShown)
        // This controller is local, so the test destroys it here, not in tearDown.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
