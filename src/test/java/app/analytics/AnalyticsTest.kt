/*
 * Checks that Analytics prefixes and shortens what it logs. FirebaseAnalytics is shadowed under
 * Robolectric, so every logEvent call lands in a shared list instead of reaching Firebase. The
 * test then reads the captured names and Bundles back in call order.
 */
package app.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.melralor.gps.coordinates.lite.TestProcess
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(FirebaseAnalytics::class)
class ShadowFirebaseAnalytics {
    @Implementation
    fun logEvent(name: String, params: Bundle?) {
        events += name to params
    }

    companion object {
        /**
         * The list lives in the companion, so it outlasts each test instance and has to be cleared
         * before every test.
         */
        val events = mutableListOf<Pair<String, Bundle?>>()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFirebaseAnalytics::class])
class AnalyticsTest {

    @Before
    fun startProcess() {
        TestProcess.start()
        // Cleared after TestProcess.start, so anything logged while the process starts is dropped
        // and index 0 is the test's first event.
        ShadowFirebaseAnalytics.events.clear()
    }

    @Test
    fun eventsGetThePrefixAndNamesAndValuesAreCapped() {
        Analytics.logEvent("E".repeat(45), mapOf("key".repeat(15) to "v".repeat(50), "short" to "ok"))
        Analytics.report("Click")

        val (name, params) = ShadowFirebaseAnalytics.events[0]
        // Forty-five "E"s plus the "M" prefix would be 46 characters, but the expected name is the
        // prefix plus 39, so names come out capped at 40. The 45-character key stays whole, while
        // the 50-character value is cut to 36.
        assertEquals("M" + "E".repeat(39), name)
        assertEquals("v".repeat(36), params!!.getString("key".repeat(15)))
        assertEquals("ok", params.getString("short"))
        assertEquals("MClick", ShadowFirebaseAnalytics.events[1].first)
    }
}
