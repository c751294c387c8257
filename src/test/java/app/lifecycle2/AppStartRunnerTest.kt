/*
 * Tests how AppLifecycleTracker runs app-start listeners when an activity starts. The app's own
 * listeners are cleared first. Each test then registers named listeners that record into calls and
 * starts a bare FragmentActivity. Listeners run from the highest priority down until one displays
 * data. After a pending result, only listeners registered as ActivityStartListener still run. A
 * cancelled start runs none, and a priority above 1 is rejected.
 */
package app.lifecycle2

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.melralor.gps.coordinates.lite.TestProcess
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class AppStartRunnerTest {

    private lateinit var tracker: AppLifecycleTracker
    private val calls = mutableListOf<String>()
    private var controller: ActivityController<FragmentActivity>? = null

    @Before
    fun startProcess() {
        TestProcess.start()
        tracker = requireNotNull(AppLifecycleTracker.instance)
        // The runner alone, without the app's own start actions.
        synchronized(tracker.appStartListenersLock) { tracker.appStartListeners.clear() }
    }

    @After
    fun stopActivity() {
        // Tears the activity down and then idles for a second, so delayed main-looper work ends
        // before the next test.
        controller?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    /**
     * Each listener logs its name and returns result, which defaults to Idle so the next listener
     * runs too.
     */
    private fun listener(name: String, result: AppStartResult = Idle) =
        AppStartListener { calls += name; result }

    private fun startActivity() {
        controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun listenersRunByPriorityUntilOneDisplaysData() {
        val low = listener("low")
        val high = listener("high")
        val shows = listener("shows", DisplayingData { calls += "shown" })
        tracker.addAppStartListener(low, StartPriority(0.1))
        tracker.addAppStartListener(high, StartPriority(0.99))
        tracker.addAppStartListener(shows, StartPriority(0.5))

        startActivity()

        // low never runs because shows, at 0.5, displays data first; its action then logs shown.
        assertEquals(listOf("high", "shows", "shown"), calls)
    }

    @Test
    fun afterAPendingResultOnlyActivityStartListenersRun() {
        val consent = listener("consent", DisplayingDataWithPendingResult { calls += "awaited" })
        val banner = listener("banner")
        val activityStart = listener("activity")
        tracker.addAppStartListener(consent, StartPriority(0.99))
        tracker.addAppStartListener(banner, StartPriority(0.5))
        tracker.addAppStartListener(activityStart, ActivityStartListener(0.1))

        startActivity()

        // banner is skipped after the pending result even though it outranks activity, which still
        // runs as an activity-start listener.
        assertEquals(listOf("consent", "awaited", "activity"), calls)
    }

    @Test
    fun cancelledStartSkipsOneStartAndAPriorityOutOfRangeIsRefused() {
        val banner = listener("banner")
        tracker.addAppStartListener(banner, StartPriority(0.5))
        // The flag makes the tracker skip this one start, so banner never runs.
        tracker.appStartCancelled = true

        startActivity()

        assertEquals(emptyList<String>(), calls)
        assertThrows(IllegalArgumentException::class.java) {
            // 1.5 lies outside the accepted range, while 0.99 and 0.1 were accepted above.
            tracker.addAppStartListener(banner, StartPriority(1.5))
        }
    }
}
