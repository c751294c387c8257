/*
 * Robolectric tests of what happens at app start: App's start actions, MainActivity's shell, the
 * premium invitation and the front screen's layout and dialogs, plus the compass screen's distance
 * unit. Activities are built with Robolectric.buildActivity, and each controller is recorded so
 * that stop() can pause, stop and destroy every one of them after the test. Before each test the
 * LocationDatabase singleton is cleared. After each test the looper is drained,
 * LocationReaderManager is removed from the process lifecycle, and the database is closed and
 * cleared, so no test sees another's singletons. ShadowPlayServices is installed for every test
 * here.
 */
package com.melralor.gps.coordinates.lite.ui

import android.content.DialogInterface
import android.graphics.Rect
import android.location.Location
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.lifecycle2.AppLifecycleTracker
import app.location.Coordinate
import app.location.Gps
import app.location.LatLng2
import app.location.LocationData
import app.location.reader.LocationReaderManager
import app.time.ExportTimestamp
import com.google.android.gms.ads.AdView
import com.melralor.gps.coordinates.lite.App
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ShadowPlayServices
import com.melralor.gps.coordinates.lite.model.database.LocationDatabase
import com.melralor.gps.coordinates.lite.ui.front.FrontFragment
import com.quanoria.android.apps.base.ui.lib.android.activity.FullscreenActivity
import com.quanoria.android.apps.billing.lib.android.ui.main.BillingFragment
import com.quanoria.android.apps.gps.compass.lib.android.ui.compass.CompassFragment
import compass.FragmentCompassBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** What a new user meets first: the app start, the shell and the front screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class])
class ShellTest {
    /**
     * Cast to App for its startActions.
     */
    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * Holds MainActivity and FullscreenActivity controllers alike, in start order.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun newDatabase() {
        // Drops any LocationDatabase instance left from an earlier test; stop() closes and clears
        // it again afterwards.
        LocationDatabase.instance = null
    }

    @After
    fun stop() {
        // Lifecycle steps in their normal order for each activity started in the test.
        controllers.forEach { it.pause().stop().destroy() }
        // Gives work posted during destruction up to one second of looper time before the
        // singletons are taken down.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // The reader manager observes the process lifecycle; left registered, it would still get
        // the lifecycle events of later tests.
        LocationReaderManager.instance?.let { requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycle.removeObserver(it) }
        LocationDatabase.instance?.close()
        LocationDatabase.instance = null
    }

    /**
     * Runs only the main-looper tasks already due, without moving the clock the way the map tests'
     * idleFor does.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls up to 100 times with 20 ms sleeps, about two seconds in all, and returns without
     * failing if the condition never holds.
     */
    private fun waitFor(condition: () -> Boolean) = repeat(100) { if (!condition()) { Thread.sleep(20); idle() } }

    /**
     * setup() takes the activity through create, start and resume until it is visible; idle then
     * runs what that posted.
     */
    private fun start(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).also { controllers += it }.setup().get().also { idle() }

    /**
     * The nav host's primary navigation fragment is the fragment of the current destination.
     */
    private fun host(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    /**
     * The default preferences file, named after the package with "_preferences"; mode 0 is
     * private.
     */
    private val prefs get() = app.getSharedPreferences(app.packageName + "_preferences", 0)

    /**
     * Drains the recorded start intents in order and returns the first one that targets
     * FullscreenActivity. Drained intents are consumed, and the sequence ends at the first null.
     */
    private fun started(activity: MainActivity) =
        generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == FullscreenActivity::class.java.name }

    @Test
    fun appAddsItsOwnStartActionsAndTheFirstStartInvitesToPremium() {
        val tracker = requireNotNull(AppLifecycleTracker.instance)
        // Exactly two start actions, and all of them must be registered with the tracker, read
        // under its lock.
        assertEquals(2, app.startActions.size)
        assertTrue(synchronized(tracker.appStartListenersLock) { tracker.appStartListeners.keys.containsAll(app.startActions) })
        // The first start opens FullscreenActivity with BillingFragment named in its extras.
        assertEquals(BillingFragment::class.java, started(start())!!.extras!!.get("fragmentClass"))
    }

    @Test
    fun thePremiumInvitationShowsThePremiumScreen() {
        val intent = started(start())!!
        // The premium screen is built from the very intent the first start produced.
        val screen = Robolectric.buildActivity(FullscreenActivity::class.java, intent).also { controllers += it }.setup().get()
        idle()
        assertTrue(screen.supportFragmentManager.findFragmentById(com.quanoria.android.apps.base.ui.lib.android.R.id.fragment_container) is BillingFragment)
        // No "ErrorMessage" fragment may appear next to the billing screen.
        assertNull(screen.supportFragmentManager.findFragmentByTag("ErrorMessage"))
    }

    @Test
    fun anUnreadableTypedLocationIsReportedWithTheErrorString() {
        // The front screen is the destination shown right after start.
        val front = host(start()) as FrontFragment
        front.onMenuItemSelected(R.id.front_load_location_button)
        idle()
        val dialog = (front.childFragmentManager.findFragmentByTag("LatLngDialog") as DialogFragment).dialog as AlertDialog
        dialog.findViewById<TextView>(R.id.xFormat)!!.text = "91.5"
        dialog.findViewById<TextView>(R.id.yFormat)!!.text = "8.25"
        // The positive button submits the two typed fields; this entry cannot be read as a
        // location.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The toast comes after off-thread work, so it is polled for.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("An error occurred.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun eachBottomNavigationItemShowsItsIconAndWord() {
        // The bottom navigation's first child is the menu view, which holds one child per item.
        val navigation = start().viewDB.bottomNavigationView
        val items = (navigation.getChildAt(0) as ViewGroup)
        assertEquals(5, items.childCount)
        for (i in 0 until items.childCount) {
            val item = items.getChildAt(i) as ViewGroup
            val title = navigation.menu.getItem(i).title.toString()
            // Each item must show a visible text equal to its menu title; the title doubles as the
            // failure message.
            assertTrue(title, item.descendants().any { it is TextView && it.isShown && it.text.toString() == title })
            assertTrue(title, item.descendants().any { it is android.widget.ImageView && it.isShown && it.drawable != null && it.drawable.intrinsicWidth > 0 })
        }
    }

    /**
     * Depth-first and pre-order, with the view itself first.
     */
    private fun View.descendants(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).descendants() } } ?: emptyList())

    @Test
    fun theFrontScreensViewsDoNotCoverEachOther() {
        val front = host(start()).requireView()
        val ids = listOf(R.id.angle, R.id.front_time_text, R.id.front_altitude_text, R.id.front_accuracy_text,
            R.id.front_satellites_text, R.id.share_current_location, R.id.tabLayout, R.id.pager)
        // Each rect is the view's visible area in window coordinates.
        val rects = ids.map { id -> Rect().also { front.findViewById<View>(id)!!.getGlobalVisibleRect(it) } }
        // Every unordered pair of views is checked once.
        for (a in ids.indices) for (b in a + 1 until ids.size)
            assertFalse("${app.resources.getResourceEntryName(ids[a])} ${rects[a]} / ${app.resources.getResourceEntryName(ids[b])} ${rects[b]}",
                Rect.intersects(rects[a], rects[b]))
    }

    @Test
    fun theBannerIsAddedAndTheFrontKeepsItsPager() {
        val activity = start()
        // The banner's ad view, with no ad, takes no room; the pager keeps its height.
        assertTrue(activity.viewDB.adContainer.getChildAt(0) is AdView)
        // With no ad loaded, the banner container has zero height.
        assertEquals(0, activity.viewDB.adContainer.height)
        // More than 100 px, so the pager has not been squeezed out by the banner.
        assertTrue((host(activity) as FrontFragment).requireBinding().pager.height > 100)
    }

    @Test
    fun theCompassScreenTakesANewDistanceUnitAlsoFromTheBackStack() {
        val activity = start()
        activity.navController.navigate(R.id.action_route, bundleOf("targetLatLng" to LatLng2(48.0, 11.0)))
        idle()
        // A fix about 10 km east of the target.
        val fix = Location("gps").apply { latitude = 48.0; longitude = 11.1341 }
        // The fix is pushed straight into the reader manager instead of coming from a location
        // provider.
        LocationReaderManager.instance!!.onLocationChanged(
            LocationData(Coordinate(LatLng2(48.0, 11.1341), ExportTimestamp(java.time.Instant.now()), 5.0, Gps), null, null, null, null, null, null, fix))
        idle()
        // The compass layout's binding is kept as the root view's data-binding tag; boundView6
        // shows the distance text.
        val distance = { ((host(activity) as CompassFragment).requireView().getTag(androidx.databinding.library.R.id.dataBinding) as FragmentCompassBinding).boundView6.text.toString() }
        // commit() writes synchronously, so listeners have seen the change before idle().
        prefs.edit().putString("settings_distance_unit", "1").commit()
        idle()
        assertEquals("10.01 km", distance())
        // The unit is changed while the compass sits on the back stack, so popping back must pick
        // the new unit up.
        activity.navController.navigate(R.id.settingsFragment)
        idle()
        prefs.edit().putString("settings_distance_unit", "2").commit()
        activity.navController.popBackStack()
        idle()
        // 10.01 km divided by 1.609 km per mile gives the expected 6.22 mi.
        assertEquals("6.22 mi", distance())
    }
}
