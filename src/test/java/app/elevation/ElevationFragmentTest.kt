/*
 * Tests the elevation screen from start to finish. It writes a small height tile into a folder
 * that a local TileServer serves and points the tile-server preference at that server. It then
 * opens the main activity on a place and waits for the chart to fill. The sampled profile is
 * checked against the tile. Premium is switched on through the billing repository to see detailed
 * tiles allowed, and the chart is shared by following the chooser intent to the PNG file it names.
 * idleUntil is the one waiting loop, letting main-looper work and background loading move forward
 * between checks.
 */
package app.elevation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.core.os.bundleOf
import app.billing.BillingFacadeTest
import app.billing.BillingRepository
import app.elevation2.ElevationTileCache
import app.elevation2.ElevationTileHolder
import app.location.LatLng2
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.MainActivityScreenTest
import com.quanoria.android.apps.terrain.radar.lib.android.ui.elevation.ElevationFragment
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tiles.TileServer

@RunWith(RobolectricTestRunner::class)
class ElevationFragmentTest : MainActivityScreenTest() {
    /**
     * Polls done while draining the main looper and gives up silently after ten seconds, so the
     * assertion that follows each call is what reports a timeout.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The pause lets work on other threads, such as the tile download, post its results
            // before the next drain.
            Thread.sleep(10)
        }
    }

    @Test
    fun theRadarOpensOnAPlaceShowsItsProfileGatesDetailAndSharesTheChart() {
        val context = RuntimeEnvironment.getApplication()
        // The tile cache is a singleton, so a tile from an earlier test could otherwise answer
        // instead of the served one.
        runBlocking { ElevationTileCache.getInstance().clearAll() }
        // A 3x3 tile rising from 100 m in the west to 500 m in the east; the line runs 500 m east.
        val grid = Array(3) { ShortArray(3) { column -> (100 + 200 * column).toShort() } }
        val folder = File(context.cacheDir, "radar-tiles").apply { mkdirs() }
        // 18 bytes hold the 9 shorts row by row in ByteBuffer's default big-endian order, and the
        // name gives the tile's south-west corner, 47 and 8, which holds the place 47.5, 8.4.
        File(folder, "N47E008.hgt").writeBytes(ByteBuffer.allocate(18).apply { grid.forEach { row -> row.forEach { putShort(it) } } }.array())
        // Heading 90 with auto-rotate off fixes the line's direction, so it crosses the grid from
        // low to high columns.
        context.getSharedPreferences("TerrainRadar", Context.MODE_PRIVATE).edit().putInt("orientation", 90).putBoolean("autoRotate", false).commit()
        // use closes the server when the block ends, also when an assertion fails inside it.
        TileServer(folder).use { server ->
            context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.settings_elevation_tile_server_key), "http://localhost:${server.port}/").commit()
            // The app's navigation opens the radar on a place (RouteNavigator.navigateToLatLng).
            val place = LatLng2(47.5, 8.4)
            val activity = openMainActivity()
            // The place goes in as the latLng argument, and the idle call below runs the resulting
            // fragment transaction.
            activity.navController.navigate(R.id.action_home, bundleOf("latLng" to place))
            shadowOf(Looper.getMainLooper()).idle()
            // The radar is the primary navigation fragment inside the NavHost's child manager, and
            // the cast fails the test if another screen is shown.
            val fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
                .childFragmentManager.primaryNavigationFragment as ElevationFragment
            val chart = fragment.binding.elevationChart
            // Until the served tile is loaded the profile is all zeros.
            idleUntil { chart.chartData.values.any { it != 0.0 } }
            val values = chart.chartData.values
            // SAMPLES segments give SAMPLES + 1 points, with both ends of the line included.
            assertEquals(MapViewport.SAMPLES + 1, values.size)
            // A holder over the same grid reads the place directly, so the chart's first value
            // must match the tile's own reading at the start point.
            assertEquals(ElevationTileHolder(place.toTile(), grid).getElevation(place), values.first(), 1e-6)
            assertTrue(values.first() < values.last())
            // 500 is the grid's eastern column, 100 + 200 × 2, and the zero tolerance means the
            // profile must reach it exactly.
            assertEquals(500.0, chart.chartData.maxValue, 0.0)

            // A 500 m line would show detailed tiles, but only with premium: unpaid they are refused.
            assertFalse(fragment.viewModel.status.value.detailed)
            // The status is expected to follow the repository's purchase list, so a paid purchase
            // alone must turn detailed on.
            requireNotNull(BillingRepository.instance).purchases = listOf(BillingFacadeTest.paid())
            idleUntil { fragment.viewModel.status.value.detailed }
            assertTrue(fragment.viewModel.status.value.detailed)

            // Share: the chart's picture (the map gives none here) as a PNG through the share URI.
            fragment.onMenuItemSelected(R.id.menu_share)
            var started: Intent? = null
            // nextStartedActivity removes each started intent from the queue as it reads it, so
            // the loop skips earlier activities until a chooser appears.
            idleUntil { started = shadowOf(activity).nextStartedActivity; started?.action == Intent.ACTION_CHOOSER }
            // The latest toast text goes into the failure message, so a failed share shows what
            // the screen reported.
            assertEquals("shared: " + ShadowToast.getTextOfLatestToast(), Intent.ACTION_CHOOSER, started?.action)
            // The chooser wraps the actual send intent under EXTRA_INTENT, and the stream URI sits
            // on that inner intent.
            val shared = started!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            val uri = shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
            assertEquals("image/png" to "content", shared.type to uri.scheme)
            // The URI's last segment is the file name under my_files in the external files
            // directory, the same provider path FileStorageTest expects.
            val file = File(context.getExternalFilesDir(null), "my_files/" + uri.lastPathSegment)
            assertTrue(file.length() > 0)
        }
    }
}
