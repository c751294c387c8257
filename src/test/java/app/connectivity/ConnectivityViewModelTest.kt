/*
 * Tests the connection guide's view model, which runs a series of location checks and reports each
 * as a LocationState with a FixStatus. Each failure is cleared in turn: permissions are granted,
 * location is enabled, a fake internet is brought up and a last known GPS location is set.
 * awaitChecks reruns the checks after every change. The companion installs a process-wide https
 * handler, so the internet probe never leaves the test.
 */
package app.connectivity

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import app.lifecycle2.AppLifecycleTracker
import app.location.reader.LocationReaderManager
import app.location3.FixStatus
import app.location3.LocationState
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.MainScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConnectivityViewModelTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val locationManager get() = app.getSystemService(LocationManager::class.java)!!

    @Before
    fun setUp() {
        // After the start, the next line moves the process lifecycle by hand to RESUMED, so
        // lifecycle-bound work runs during the test.
        TestProcess.start()
        (requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        // Reset because internetUp lives in the companion and outlasts each test.
        internetUp = false
    }

    @After
    fun tearDown() {
        // The reader manager observes the process lifecycle; removing it first keeps it from
        // receiving the ON_STOP below.
        LocationReaderManager.instance?.let { requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycle.removeObserver(it) }
        // Back to where the process lifecycle was, for the tests that start activities.
        (requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    /**
     * Starts a refresh and polls. Each round runs the main looper and returns the source and state
     * pairs once no check is Fixing, or else sleeps 10 ms. After 100 rounds, about a second, it
     * throws.
     */
    private fun ConnectivityViewModel.awaitChecks(): List<Pair<LocationState, FixStatus>> {
        onRefresh()
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (status.value.none { it.state == FixStatus.Fixing }) return status.value.map { it.source to it.state }
            Thread.sleep(10)
        }
        error("checks did not finish")
    }

    @Test
    fun guideReportsEachFailedCheckAndAsksForItsFix() {
        // The GPS provider reads the fix.
        app.getSharedPreferences(app.packageName + "_preferences", 0).edit().putString(app.getString(R.string.settings_location_reader), "1").commit()
        // Builds the location reader from the settings just written.
        modules.LocationModule.locationReader(app, modules.SettingsModule.appSettings(app))
        shadowOf(locationManager).setLocationEnabled(false)
        val viewModel = ConnectivityViewModel()
        val good = FixStatus.Good
        val bad = FixStatus.Bad
        // Checks stop at the first failure: with no permission, only the first check is reported.
        assertEquals(listOf(LocationState.NoLocationPermission to bad), viewModel.awaitChecks())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Coarse permission passes the first check, and the precise permission check becomes the
        // failing last entry.
        assertEquals(listOf(LocationState.NoLocationPermission to good, LocationState.NoPreciseLocationPermission to bad), viewModel.awaitChecks())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(LocationState.GpsDisabled to bad, viewModel.awaitChecks().last())
        shadowOf(locationManager).setLocationEnabled(true)
        assertEquals(LocationState.NoInternetConnection to bad, viewModel.awaitChecks().last())
        internetUp = true
        assertEquals(LocationState.NoLocation to bad, viewModel.awaitChecks().last())
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 1.0; longitude = 2.0; time = 5L })
        // With every cause cleared, every LocationState is Good; compared as sets because the
        // order is not checked.
        assertEquals(LocationState.entries.map { it to good }.toSet(), viewModel.awaitChecks().toSet())

        // Each fix button asks the dialog for its own fix.
        val asked = mutableListOf<String>()
        val scope = MainScope()
        // Labels record which flow each handleSourceChange emits on, and the expected list pairs
        // the three states with these flows in call order.
        viewModel.bluetoothRequests.onEach { asked += "location permission" }.launchIn(scope)
        viewModel.settingsRequests.onEach { asked += "precise permission" }.launchIn(scope)
        viewModel.locationRequests.onEach { asked += "location settings" }.launchIn(scope)
        // Idling first starts the three collectors before anything is emitted.
        shadowOf(Looper.getMainLooper()).idle()
        viewModel.handleSourceChange(LocationState.NoLocationPermission)
        viewModel.handleSourceChange(LocationState.NoPreciseLocationPermission)
        viewModel.handleSourceChange(LocationState.GpsDisabled)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("location permission", "precise permission", "location settings"), asked)
    }

    companion object {
        /**
         * Volatile, so the test thread's writes are seen by whichever thread opens the probe
         * connection.
         */
        @Volatile
        var internetUp = false

        // The internet probe is answered here, never by a real host.
        init {
            // URL.setURLStreamHandlerFactory can be set only once per JVM, so it lives in the
            // companion's init, which runs once when the class is first used. Returning null for
            // other protocols leaves them to the JDK's built-in handlers.
            URL.setURLStreamHandlerFactory { protocol ->
                if (protocol != "https") null else object : URLStreamHandler() {
                    override fun openConnection(u: URL): URLConnection = object : HttpURLConnection(u) {
                        override fun connect() { if (!internetUp) throw IOException("offline") }
                        // 204 is returned only after connect succeeds, so while offline the caller
                        // sees the IOException.
                        override fun getResponseCode(): Int { connect(); return 204 }
                        override fun disconnect() {}
                        override fun usingProxy() = false
                    }
                }
            }
        }
    }
}
