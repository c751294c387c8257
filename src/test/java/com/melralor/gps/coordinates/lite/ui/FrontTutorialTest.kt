package com.melralor.gps.coordinates.lite.ui

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.front.FrontFragment
import files.FilesDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The front screen's tutorial (a class of its own: the simulated fixes reach a reader of a fresh process). */
@RunWith(RobolectricTestRunner::class)
class FrontTutorialTest : MainActivityScreenTest() {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))

    private fun waitFor(condition: () -> Boolean) = repeat(500) { if (!condition()) { Thread.sleep(20); idle() } }

    @Test
    fun theFrontTutorialShowsOnceTheScreenIsReady() {
        app.getSharedPreferences(app.packageName + "_preferences", 0).edit().putString("settings_location_reader", "1").commit()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)!!
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val activity = openMainActivity()
        idle()
        // The screen is ready for its tutorial at the first fix after its reading is shown.
        for (latitude in listOf(47.5, 47.6)) {
            shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                this.latitude = latitude; longitude = 8.25; accuracy = 4f; time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        }
        val front = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as FrontFragment
        waitFor { front.childFragmentManager.findFragmentByTag("FrontViewTutorial") != null }
        // One picture per step: each step's view is on the screen. Not new any more.
        val tutorial = front.childFragmentManager.findFragmentByTag("FrontViewTutorial") as FilesDialogFragment
        assertEquals(10, (tutorial.requireArguments().get("files") as List<*>).size)
        assertFalse(front.tutorial.isNewPrompt("FrontViewTutorial"))
    }
}
