/*
 * Tests RecommendationController against an AppsListServer serving stubs/recommendation/apps.json,
 * with the list cached in the "recommendation-lib-android" preferences. A first refresh fetches
 * the list and drops unnamed entries; RecommendationCoroutine then opens FullscreenActivity, whose
 * rows show each app's name and rating and whose more button opens a market or web link. The other
 * tests check that a list loaded within 24 hours is read from the cache without fetching, that an
 * older loadDate leads to a new fetch, and that a failed fetch leaves both the cached list and its
 * stored string untouched.
 */
package app.recommendation

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.hints.RecommendationController
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import com.quanoria.android.apps.base.ui.lib.android.activity.FullscreenActivity
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import recommendation.AppsListServer

@RunWith(RobolectricTestRunner::class)
class RecommendationsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = AppsListServer(File("stubs/recommendation/apps.json"))
    /**
     * The same preferences file the controller caches into; the tests rewrite its "loadDate" to
     * age the cache. Mode 0 is MODE_PRIVATE.
     */
    private val cache = app.getSharedPreferences("recommendation-lib-android", 0)

    @Before
    fun startProcess() = TestProcess.start()

    private val activities = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    @After
    fun stop() {
        // Stops the shared server after each test; tests that need a failing service build and
        // stop their own.
        server.stop()
        // Stopped, so the process is in the background again for the next test's app start.
        activities.forEach { it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    /**
     * Runs one refresh to completion on the calling thread, then returns the same controller so
     * that calls can be chained.
     */
    private fun started(controller: RecommendationController) = controller.also { runBlocking { it.refresher.refresh() } }

    @Test
    fun firstStartFetchesTheListAndShowsItFullscreenWhereMoreOpensTheStorePage() {
        val controller = RecommendationController(app, server.address)
        // A fresh controller has no list before its first refresh.
        assertNull(controller.repository.installedApps)
        val apps = requireNotNull(started(controller).repository.installedApps)
        // The entry without a name is left out.
        assertEquals(listOf("Compass", "Altimeter"), apps.map { it.name })

        // The app start action launches this coroutine over the resumed activity.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { activities += it }.get()
        host.lifecycleScope.launch(block = RecommendationCoroutine(host, apps, null))
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(FullscreenActivity::class.java.name, intent.component!!.className)

        val screen = Robolectric.buildActivity(FullscreenActivity::class.java, intent).setup().also { activities += it }.get()
        val list = screen.findViewById<RecyclerView>(R.id.recommendations)!!
        // RecyclerView creates its rows only after measure and layout; a 1000 × 2000 box leaves
        // room for both rows.
        list.measure(1000, 2000)
        list.layout(0, 0, 1000, 2000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("Compass", "Altimeter"), rows.map { it.findViewById<TextView>(R.id.appName)!!.text.toString() })
        // The second app has no rating, so its row shows "Not rated" instead of a number.
        assertEquals(listOf("4.5", "Not rated"), rows.map { it.findViewById<TextView>(R.id.averageRating)!!.text.toString() })

        rows[0].findViewById<TextView>(R.id.moreBtn)!!.performClick()
        val store = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.example.compass", store.dataString)
        rows[1].findViewById<TextView>(R.id.moreBtn)!!.performClick()
        // The second row opens a web link rather than a market URI.
        assertEquals("https://link.example/altimeter", shadowOf(screen).nextStartedActivity.dataString)
    }

    @Test
    fun theListIsReadFromTheCacheWithin24HoursAndFetchedAgainAfter() {
        started(RecommendationController(app, server.address))
        // Stopped right after starting, this server leaves an address where nothing answers, so
        // any fetch against it fails.
        val down = AppsListServer(File("stubs/recommendation/apps.json")).apply { stop() }

        // A second start within 24 hours: the cached list, and no fetch (the service is down).
        val second = RecommendationController(app, down.address)
        assertEquals(2, second.repository.installedApps!!.size)
        // A success rather than a failure, even though the server is down, is what marks the
        // cached path.
        assertEquals(Result.success(false), runBlocking { second.repository.refreshApps() })

        // Sets loadDate to 25 × 3,600,000 ms = 90,000,000 ms before now, one hour past the 24-hour
        // window, so the next refresh fetches and returns success(true).
        cache.edit().putLong("loadDate", System.currentTimeMillis() - 25 * 3600_000L).commit()
        val later = RecommendationController(app, server.address)
        assertEquals(Result.success(true), runBlocking { later.repository.refreshApps() })
    }

    @Test
    fun aFailedFetchShowsNothingAndKeepsTheOldList() {
        val down = AppsListServer(File("stubs/recommendation/apps.json")).apply { stop() }
        // A fresh cache: nothing to show.
        assertNull(started(RecommendationController(app, down.address)).repository.installedApps)

        started(RecommendationController(app, server.address))
        // The raw cached string is kept so it can be compared after the failed refresh.
        val cached = cache.getString("cachedAppsInfoV3", null)
        // A loadDate of 0 makes the cache stale, so the next start tries to fetch from the stopped
        // server.
        cache.edit().putLong("loadDate", 0).commit()
        val stale = started(RecommendationController(app, down.address))
        assertEquals(listOf("Compass", "Altimeter"), stale.repository.installedApps!!.map { it.name })
        // The stored string is unchanged, so the failure neither overwrote nor cleared it.
        assertEquals(cached, cache.getString("cachedAppsInfoV3", null))
    }
}
