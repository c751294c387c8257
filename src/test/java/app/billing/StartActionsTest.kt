package app.billing

import app.analytics.Analytics
import app.analytics.FirebaseAnalyticsTracker
import app.lifecycle2.DisplayingDataWithPendingResult
import com.melralor.gps.coordinates.lite.TestProcess
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartActionsTest {
    /** The machine has no Play services, so the start action leaves the prompt pending. */
    @Test
    fun playServicesCheckAsksForThemWhenMissing() {
        TestProcess.start()
        val activity = TestProcess.themedActivity().setup().get()
        val check = SwitchedFlowAction(2, Analytics.instance as FirebaseAnalyticsTracker)
        assertTrue(runBlocking { check.perform(activity) } is DisplayingDataWithPendingResult)
    }
}
