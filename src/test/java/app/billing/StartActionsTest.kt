/*
 * Checks the actions the app runs at an app start. One test runs the Play services action directly
 * on a themed activity. The other registers the app's own start actions on the lifecycle tracker
 * and simulates app starts by creating a bare FragmentActivity. It reads which fragment class each
 * start asked to open, before and after a purchase is set on the repository.
 */
package app.billing

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.analytics.Analytics
import app.analytics.FirebaseAnalyticsTracker
import app.lifecycle2.AppLifecycleTracker
import app.lifecycle2.DisplayingDataWithPendingResult
import app.recommendation.AppInfo
import app.recommendation.AppsInfoRepository
import app.ui.recommendations.RecommendationFragment
import com.melralor.gps.coordinates.lite.App
import com.melralor.gps.coordinates.lite.TestProcess
import com.quanoria.android.apps.billing.lib.android.ui.main.BillingFragment
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class StartActionsTest {
    private val controllers = mutableListOf<ActivityController<FragmentActivity>>()

    @After
    fun stop() {
        controllers.forEach { it.pause().stop().destroy() }
        controllers.clear()
        // Idling after destroying lets the destroy callbacks run, so the next activity created can
        // count as a new app start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** The machine has no Play services, so the start action leaves the prompt pending. */
    @Test
    fun playServicesCheckAsksForThemWhenMissing() {
        TestProcess.start()
        val activity = TestProcess.themedActivity().setup().also { controllers += it }.get()
        // perform is a suspend call, so runBlocking waits on the test thread for the result it
        // leaves.
        val check = SwitchedFlowAction(2, Analytics.instance as FirebaseAnalyticsTracker)
        assertTrue(runBlocking { check.perform(activity) } is DisplayingDataWithPendingResult)
    }

    /** One app start: the screen that the start opens full screen. */
    private fun appStart(): Class<*>? {
        // Ending the earlier activity first is what lets this one count as a new app start.
        stop()
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { controllers += it }
        shadowOf(Looper.getMainLooper()).idle()
        // The start opens its screen as another activity whose extras name the fragment class
        // under "fragmentClass"; the result is null when no activity was started.
        return shadowOf(controller.get()).nextStartedActivity?.extras?.get("fragmentClass") as Class<*>?
    }

    @Test
    fun thePremiumInvitationComesBeforeTheRecommendationsAndOnlyWhileNothingIsBought() {
        TestProcess.start()
        val tracker = requireNotNull(AppLifecycleTracker.instance)
        // Only the app's own start actions, not the Play services check of a tracker made earlier.
        synchronized(tracker.appStartListenersLock) { tracker.appStartListeners.clear() }
        // Below, installedApps is set by reflection to one app, so the recommendations have
        // something to show without a network refresh.
        val app = RuntimeEnvironment.getApplication() as App
        // A list as a refresh leaves it.
        AppsInfoRepository::class.java.getDeclaredField("installedApps").apply { isAccessible = true }
            .set(app.recommendations.controller.repository, listOf(AppInfo("example.app", "https://localhost/i.png", "Example", "An app", null, null)))
        app.addStartActions(tracker)

        // While nothing is bought the invitation opens first; after one purchase the same start
        // opens the recommendations instead.
        assertEquals(BillingFragment::class.java, appStart())
        requireNotNull(BillingRepository.instance).purchases = listOf(BillingFacadeTest.paid())
        assertEquals(RecommendationFragment::class.java, appStart())
    }
}
