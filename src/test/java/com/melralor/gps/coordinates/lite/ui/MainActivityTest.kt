/*
 * Drives MainActivity through its main paths. These are the start on the front screen and bottom
 * navigation, a GPS fix shown in every coordinate format, and the permission request with its
 * rationale and final-denial dialogs. They also cover the new location client after a settings
 * change, saving places with a rating request on the third save, and the share, SOS and photo
 * actions. Each test starts a fresh process, builds the activity through a controller and lets the
 * main looper run. Fixes come from the shadow LocationManager, and permission answers arrive as
 * the activity result of the system's request. After each test the activity ends, and the reader's
 * observer and the database are released.
 */
package com.melralor.gps.coordinates.lite.ui

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.quanoria.android.apps.gps.compass.lib.android.ui.compass.CompassFragment
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import app.front.coroutines.LocationFragment
import app.permission.LocationPermissionFragment
import app.permission.PermissionRationaleFragment
import geo.CoordinateSystem
import app.location.LatLng2
import app.location.reader.LocationReaderManager
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import com.melralor.gps.coordinates.lite.ui.front.FrontFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import app.lifecycle2.AppLifecycleTracker
import org.junit.Test
import app.rating.RateStorage
import com.melralor.gps.coordinates.lite.model.database.LocationDatabase
import com.melralor.gps.coordinates.lite.ui.front.FrontViewModelImpl
import kotlinx.coroutines.runBlocking
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit builds a new instance for each test, so this is that test's application.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun startProcess() {
        TestProcess.start()
    }

    /**
     * Set by start so the teardown can end the activity; it stays null in a test that never starts
     * one.
     */
    private var controller: ActivityController<MainActivity>? = null

    // The activity ends with the test, so the process lifecycle counts it out; the reader observes
    // that lifecycle, which outlives the test.
    @After
    fun stopReader() {
        // Pause, stop and destroy run in the order Android ends an activity; the safe calls skip
        // all three when no activity was started.
        controller?.pause()?.stop()?.destroy()
        // One second of main-looper time lets the work queued by the teardown run before the
        // observer is removed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        LocationReaderManager.instance?.let { requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycle.removeObserver(it) }
        LocationDatabase.instance?.close()
        LocationDatabase.instance = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup creates, starts and resumes the activity; idle then runs the work it posted, such as
     * the first navigation.
     */
    private fun start(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get().also { idle() }

    /**
     * The cast fails the test if the navigation host shows any screen other than the front screen.
     */
    private fun front(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as FrontFragment

    @Test
    fun startsOnTheFrontScreenWithToolbarNavigationAndBannerContainer() {
        val activity = start()
        assertSame(activity.viewDB.gpsToolbar, activity.findViewById(R.id.toolbar))
        assertNotNull(activity.supportActionBar)
        assertNotNull(activity.viewDB.adContainer)
        assertEquals(R.id.FrontFragment, activity.navController.currentDestination!!.id)
        assertEquals(R.id.FrontFragment, activity.viewDB.bottomNavigationView.selectedItemId)
        // Page 0 plus one page per format, titled by the format.
        assertEquals(6, front(activity).requireBinding().pager.adapter!!.itemCount)
        // A bottom-navigation tap shows the chosen destination.
        activity.viewDB.bottomNavigationView.selectedItemId = R.id.CompassFragment
        // The selection change is handled through the main looper, so the destination is only
        // checked after idling.
        idle()
        assertEquals(R.id.CompassFragment, activity.navController.currentDestination!!.id)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment is CompassFragment)
    }

    /**
     * The default shared-preferences file, read through a getter so it always belongs to the
     * current app.
     */
    private val prefs get() = app.getSharedPreferences(app.packageName + "_preferences", 0)

    /** MainActivity on the GPS reader, with the location permission granted and a fix given. */
    private fun startWithFix(): MainActivity {
        // Written before the activity starts, so the reader built at startup already uses it.
        prefs.edit().putString("settings_location_reader", "1").commit()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)!!
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Started only after the permissions and the enabled GPS provider are in place, so the
        // first location request can succeed.
        val activity = start()
        // An altitude of 432.0 m is 432 / 0.9144 = 472.44 yd, the value the front screen must
        // show.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 47.5; longitude = 8.25; altitude = 432.0; accuracy = 4f; time = System.currentTimeMillis()
        })
        idle()
        return activity
    }

    /**
     * Up to 100 tries of 20 ms plus an idle, about two seconds. It returns without failing,
     * leaving the failure to the assertion after it.
     */
    private fun waitFor(condition: () -> Boolean) = repeat(100) { if (!condition()) { Thread.sleep(20); idle() } }

    @Test
    fun frontScreenShowsAFixFromTheLocationManagerInEachFormat() {
        val activity = startWithFix()
        val fragment = front(activity)
        // The fix's altitude on the front screen, in the altitude unit (yards in this locale).
        assertEquals("472.44 yd a.s.l", fragment.requireBinding().valueText.text.toString())
        val pager = fragment.requireBinding().pager
        for (system in listOf(CoordinateSystem.DD, CoordinateSystem.DDM, CoordinateSystem.DMS, CoordinateSystem.UTM, CoordinateSystem.MGRS)) {
            // Page 0 comes before the formats, so each system's page sits at its ordinal plus one.
            // With smooth scrolling off, the pager jumps there at once.
            val position = system.ordinal + 1
            pager.setCurrentItem(position, false)
            idle()
            // ViewPager2 tags each page "f" + its id.
            val page = fragment.childFragmentManager.findFragmentByTag("f$position") as LocationFragment
            // The expected strings come from CoordinateSystem.format itself, so the test checks
            // which text lands in which view.
            val expected = system.format(LatLng2(47.5, 8.25))
            assertEquals(expected.latitude, page.viewDB.titleView.text.toString())
            assertEquals(expected.longitude, page.viewDB.subtitleView.text.toString())
        }
    }

    /** The system's answer to the activity's permission request, through its activity result as Android delivers it. */
    private fun deny(activity: MainActivity, askAgain: Boolean) {
        // Each call takes the next activity started for a result, until the permission request
        // appears. first throws if no request was made, which fails the test.
        val request = generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .first { it.intent.action == "android.content.pm.action.REQUEST_PERMISSIONS" }
        val permissions = shadowOf(activity).lastRequestedPermission.requestedPermissions
        // askAgain sets what the rationale check returns afterwards: true stands for a denial the
        // system may ask again, false for a denial that is final.
        permissions.forEach { shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(it, askAgain) }
        // The answer carries every requested name, each paired with PERMISSION_DENIED.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(permissions.size) { PackageManager.PERMISSION_DENIED }))
        idle()
    }

    /**
     * All fragments of the given type on the activity's own fragment manager, where these dialogs
     * are shown.
     */
    private fun dialogs(activity: MainActivity, type: Class<*>) = activity.supportFragmentManager.fragments.filter { type.isInstance(it) }

    @Test
    fun withoutPermissionTheFrontScreenAsksForIt() {
        prefs.edit().putString("settings_location_reader", "1").commit()
        val activity = start()
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in shadowOf(activity).lastRequestedPermission.requestedPermissions)

        // Denied while the system may still ask: the front screen, opened again, gives the reason first.
        deny(activity, askAgain = true)
        // A denial the system may still ask again brings no denial dialog.
        assertTrue(dialogs(activity, LocationPermissionFragment::class.java).isEmpty())
        // Leaving for the compass and coming back opens the front screen again, and that screen
        // shows the rationale.
        activity.viewDB.bottomNavigationView.selectedItemId = R.id.CompassFragment
        idle()
        activity.viewDB.bottomNavigationView.selectedItemId = R.id.FrontFragment
        idle()
        val rationale = dialogs(activity, PermissionRationaleFragment::class.java).single() as DialogFragment
        (rationale.requireDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button has to start a new permission request, since the next deny looks for
        // one.
        idle()

        // Denied for good: the denial's text, once, with a way to the app's settings.
        deny(activity, askAgain = false)
        // single checks the denial dialog is shown exactly once.
        val denied = dialogs(activity, LocationPermissionFragment::class.java).single() as DialogFragment
        val dialog = denied.requireDialog() as AlertDialog
        assertEquals(app.getString(R.string.permission_location_denied), dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The positive button opens this app's page in the system settings.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun aLocationSourceSettingChangeInstallsANewClient() {
        val activity = start()
        // The client in use before the setting changes; the change must replace it without
        // restarting the activity.
        val before = activity.locationReader.locationClient
        app.getSharedPreferences(app.packageName + "_preferences", 0).edit().putString("settings_location_reader", "1").commit()
        idle()
        assertNotSame(before, activity.locationReader.locationClient)
    }

    @Test
    fun saveStoresThePlaceAndEveryThirdSaveAsksForARating() {
        val activity = startWithFix()
        val fragment = front(activity)
        val viewModel = fragment.viewModel as FrontViewModelImpl
        // Reads the saved place names again on each call, sorted, so each wait can compare them
        // with the number of saves.
        val names = { runBlocking { viewModel.dataManager.getAllItems() }.mapNotNull { it.name }.sorted() }
        // The review manager records the activity the rating flow was launched in.
        val review = (viewModel.recommendationViewer.store as RateStorage).reviewManager
        for (saves in 1..3) {
            // Before the third save, no rating flow has been launched.
            if (saves == 3) assertNull(review.launchedIn)
            // The save button reads the fix, then asks for its name.
            fragment.requireBinding().fab.performClick()
            // The name dialog is only edited once it is resumed and its views exist.
            waitFor { fragment.parentFragmentManager.findFragmentByTag("NameTagsDialog")?.isResumed == true }
            val dialog = fragment.parentFragmentManager.findFragmentByTag("NameTagsDialog") as DialogFragment
            dialog.dialog!!.findViewById<EditText>(R.id.name_et)!!.setText("Hut $saves")
            (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Waits until this save is stored and the dialog has closed, so the next click starts
            // a fresh save.
            waitFor { names().size == saves && fragment.parentFragmentManager.findFragmentByTag("NameTagsDialog") == null }
        }
        idle()
        // The third save launched the rating flow in this activity.
        assertSame(activity, review.launchedIn)
        assertEquals(listOf("Hut 1", "Hut 2", "Hut 3"), names())
    }

    @Test
    fun shareAndSosHandOutTheFixWithAMapsLink() {
        val activity = startWithFix()
        val fragment = front(activity)
        // The link every shared text and SOS message must contain for the fix at 47.5, 8.25.
        val mapsLink = "https://www.google.com/maps/search/?api=1&query=47.5,8.25"
        fragment.requireBinding().menuButton.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        @Suppress("DEPRECATION")
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text is the assertion's message, so a failure shows what was shared.
        assertTrue(text, text.contains(CoordinateSystem.DD.format(LatLng2(47.5, 8.25)).latitude) && text.contains(mapsLink))

        // SOS: a text message to the rescue number, with the coordinates and the rescue message.
        prefs.edit().putString("settings_sos_phone_number", "112").putString("settings_sos_message", "Help").commit()
        // Called directly with the SOS item's id, just as the menu would pass it.
        fragment.onMenuItemSelected(R.id.sos_button)
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        @Suppress("DEPRECATION")
        val sms = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Uri.parse("sms:112"), sms.data)
        val body = sms.getStringExtra("sms_body")!!
        // The rescue message is expected after the link, at the very end of the text.
        assertTrue(body, body.contains(mapsLink) && body.endsWith("Help"))

        // A new photo of the place opens the camera and style picker.
        fragment.onMenuItemSelected(R.id.save_picture_location)
        // The camera and style picker is a navigation destination, so waiting for it means waiting
        // for the navigation to finish.
        waitFor { activity.navController.currentDestination?.id == R.id.StylePreviewFragment }
        assertEquals(R.id.StylePreviewFragment, activity.navController.currentDestination?.id)
    }
}
