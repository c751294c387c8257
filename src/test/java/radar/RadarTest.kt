/*
 * Robolectric tests of the terrain radar screen, each serving .hgt tiles from a cache folder
 * through TileServer and pointing the app's elevation tile server setting at it. open clears the
 * tile cache, stores the radar's bearing of 90 and its follow flag, sets the server URL, navigates
 * home with a latLng argument and returns the ElevationFragment it lands on. hgt builds small
 * synthetic tiles, and idleUntil keeps the main looper running while downloads progress on other
 * threads. The tests cover compass follow, a missing tile with retry, the panel buttons, download
 * progress and cancel, sample interpolation, header layout, units and the repository's tile cache.
 */
package radar

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import app.data.DispatchHolder
import app.elevation.MapType
import app.elevation2.ElevationRepository
import app.elevation2.ElevationTileCache
import app.location.DistanceUnit
import app.location.LatLng2
import app.location.LatLngTile
import com.google.android.gms.location.DeviceOrientation
import com.google.android.gms.location.DeviceOrientationListener
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.MainActivityScreenTest
import com.quanoria.android.apps.terrain.radar.lib.android.ui.elevation.ElevationFragment
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import tiles.TileServer

/** The terrain radar opened through the app's navigation on tiles of the tile-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class RadarTest : MainActivityScreenTest() {
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Created on first use; a tile written here is what the server answers for that file name.
     */
    private val folder by lazy { File(context.cacheDir, "radar-tiles").apply { mkdirs() } }

    private fun idleUntil(done: () -> Boolean) {
        // A 20-second real-time limit. After it the loop ends silently, and the following
        // assertions report the failure.
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            // Runs every due main-looper task, then sleeps so background loading can move on.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The .hgt bytes of a [size]x[size] tile rising from 100 m in the west to 500 m in the east. */
    private fun hgt(size: Int = 3) = ByteBuffer.allocate(2 * size * size).apply {
        // ByteBuffer writes big-endian by default, the byte order of .hgt samples. Each row climbs
        // by column: for size 3 the heights are 100, 300 and 500 m, since 400 × 1 / 2 = 200. A
        // size below 2 divides by zero.
        repeat(size) { repeat(size) { column -> putShort((100 + 400 * column / (size - 1)).toShort()) } }
    }.array()

    /** The radar on [place] (bearing 90, east), the app's tile server setting on [server]. */
    private fun open(server: TileServer, place: LatLng2, follow: Boolean = false): ElevationFragment {
        // Clearing the cache makes each test fetch from its own server instead of reusing a tile
        // loaded earlier.
        runBlocking { ElevationTileCache.getInstance().clearAll() }
        // commit writes synchronously, so the activity created next reads this bearing and follow
        // flag.
        context.getSharedPreferences("TerrainRadar", Context.MODE_PRIVATE).edit().putInt("orientation", 90).putBoolean("autoRotate", follow).commit()
        // The default shared preferences file; the tile URL points at the local server's port.
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putString(context.getString(R.string.settings_elevation_tile_server_key), "http://localhost:${server.port}/").commit()
        val activity = openMainActivity()
        activity.navController.navigate(R.id.action_home, bundleOf("latLng" to place))
        shadowOf(Looper.getMainLooper()).idle()
        // The nav host's primary fragment; the cast fails if navigation landed anywhere else.
        return activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as ElevationFragment
    }

    /**
     * An identity attitude quaternion with the given heading, a heading error of 1 degree and time
     * 0.
     */
    private fun heading(degrees: Float) = DeviceOrientation.Builder(floatArrayOf(0f, 0f, 0f, 1f), degrees, 1f, 0L).build()

    @Test
    fun followTurnsTheLineWithTheCompassHeadingWhileTheScreenShows() {
        TileServer(folder).use { server ->
            val fragment = open(server, LatLng2(47.5, 8.5), follow = true)
            // Headings are fed straight into the listener behind the view model's orientation
            // source.
            val source = fragment.viewModel.orientationSource.adapter as DeviceOrientationListener
            source.onDeviceOrientationChanged(heading(200f))
            shadowOf(Looper.getMainLooper()).idle()
            // With follow on, the heading of 200 becomes the bearing and leads the subtitle.
            assertEquals(200, fragment.viewModel.viewport.value!!.bearing)
            assertTrue(fragment.binding.subtitleText.text.startsWith("200°"))
            // Follow off: the slider's bearing.
            fragment.binding.followCheckBox.isChecked = false
            shadowOf(Looper.getMainLooper()).idle()
            // Turning follow off restores the stored bearing of 90.
            assertEquals(90, fragment.viewModel.viewport.value!!.bearing)
            // Hidden, the screen takes no heading.
            fragment.binding.followCheckBox.isChecked = true
            // Pausing the activity controller hides the screen before the next heading arrives.
            controller!!.pause()
            source.onDeviceOrientationChanged(heading(300f))
            shadowOf(Looper.getMainLooper()).idle()
            // The heading of 300 is ignored, so the bearing stays at the last followed value, 200.
            assertEquals(200, fragment.viewModel.viewport.value!!.bearing)
        }
    }

    @Test
    fun aMissingTileShowsItsErrorInWordsAndRetryLoadsIt() {
        TileServer(folder).use { server ->
            val fragment = open(server, LatLng2(47.5, 8.5))
            val overlay = fragment.binding.chartLayout
            val message = overlay.requireViewById<TextView>(R.id.radarErrorText)
            // The load fails on another thread, so the test waits for the message.
            idleUntil { message.text.isNotEmpty() }
            assertEquals(View.VISIBLE, overlay.visibility)
            // The requested name follows the .hgt convention from the point's whole degrees: 47.5
            // north and 8.5 east give N47E008.
            assertEquals("Elevation tiles could not be loaded: http://localhost:${server.port}/N47E008.hgt", message.text.toString())

            // With the tile in the folder, the retry can succeed.
            File(folder, "N47E008.hgt").writeBytes(hgt())
            overlay.requireViewById<View>(R.id.radarRetryButton).performClick()
            idleUntil { fragment.binding.elevationChart.chartData.values.any { it != 0.0 } }
            // 500 m is the height at the tile's east edge.
            assertEquals(500.0, fragment.binding.elevationChart.chartData.maxValue, 0.0)
            assertEquals(View.GONE, overlay.visibility)
        }
    }

    @Test
    fun thePanelButtonsShowIconsAndPlayReloadsResetTurnsNorthShareSharesAndTheTopButtonCyclesTheMapType() {
        TileServer(folder).use { server ->
            val fragment = open(server, LatLng2(47.5, 8.5), follow = true)
            val binding = fragment.binding
            // Share, play and reset must carry icons, and the locate button an image.
            listOf(binding.shareButton, binding.playButton, binding.resetButton).forEach { assertNotNull(it.icon) }
            assertNotNull(binding.locateButton.drawable)
            // No tile exists yet, so the first load ends in an error before play is tried.
            idleUntil { fragment.viewModel.error.value != null }

            File(folder, "N47E008.hgt").writeBytes(hgt())
            binding.playButton.performClick()
            idleUntil { binding.elevationChart.chartData.values.any { it != 0.0 } }
            assertEquals(500.0, binding.elevationChart.chartData.maxValue, 0.0)

            binding.resetButton.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(binding.followCheckBox.isChecked)
            // Reset turns follow off and sets the bearing to north, 0.
            assertEquals(0, fragment.viewModel.viewport.value!!.bearing)

            binding.locateButton.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(MapType.Terrain, fragment.viewModel.mapType.value)

            binding.shareButton.performClick()
            var started: Intent? = null
            // nextStartedActivity hands out each started intent once, so the loop keeps polling
            // until the last intent taken is the chooser.
            idleUntil { started = shadowOf(fragment.requireActivity()).nextStartedActivity; started?.action == Intent.ACTION_CHOOSER }
            assertEquals(Intent.ACTION_CHOOSER, started?.action)
        }
    }

    @Test
    fun theDownloadShowsItsProgressAndCancelDownloadStopsIt() {
        // A tile of real size (1201x1201 samples, 2.9 MB): its download reports many steps.
        File(folder, "N47E008.hgt").writeBytes(hgt(1201))
        TileServer(folder).use { server ->
            val fragment = open(server, LatLng2(47.5, 8.5))
            val binding = fragment.binding
            // The stats layout shows while the download runs.
            idleUntil { binding.statsLayout.visibility == View.VISIBLE }
            assertEquals(View.VISIBLE, binding.statsLayout.visibility)
            // The tile is 2 × 1201 × 1201 = 2,884,802 bytes, and the progress text must end with
            // that total written as 2.8 MB.
            assertTrue(binding.valueText.text.toString(), binding.valueText.text.endsWith(" / 2.8 MB"))

            // Cancelling through the menu handler ends the download with an error.
            fragment.onMenuItemSelected(R.id.cancel_download)
            idleUntil { fragment.viewModel.error.value != null }
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("Task cancelled by user", fragment.viewModel.error.value?.message)
            assertEquals(View.GONE, binding.statsLayout.visibility)
            // After the cancel, no height reaches the chart.
            assertTrue(binding.elevationChart.chartData.values.all { it == 0.0 })
        }
    }

    @Test
    fun theProfileReadsTheTileSamplesWhereTheyStand() {
        File(folder, "N47E008.hgt").writeBytes(hgt())
        TileServer(folder).use { server ->
            // Three samples a row span the degree, on both its edges: 8.75 lies halfway between the
            // middle one (300 m) and the eastern one (500 m), not on the eastern one.
            val fragment = open(server, LatLng2(47.5, 8.75))
            val chart = fragment.binding.elevationChart
            idleUntil { chart.chartData.values.any { it != 0.0 } }
            // The tight tolerance demands exact linear interpolation: the nearest sample would
            // give 300 or 500, not (300 + 500) / 2 = 400.
            assertEquals(400.0, chart.chartData.values.first(), 1e-9)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theHeaderSliderIconsAndFollowShow() {
        File(folder, "N47E008.hgt").writeBytes(hgt())
        TileServer(folder).use { server ->
            val fragment = open(server, LatLng2(47.5, 8.5))
            idleUntil { fragment.binding.elevationChart.chartData.values.any { it != 0.0 } }
            val root = fragment.requireActivity().window.decorView
            // Draws the whole window into a bitmap; native graphics mode gives it real pixels.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // Saved for inspection; the target directory must exist relative to the working
            // directory, or opening the stream fails.
            File("target/radar.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

            val binding = fragment.binding
            val title = Rect().also { binding.titleText.getGlobalVisibleRect(it) }
            val subtitle = Rect().also { binding.subtitleText.getGlobalVisibleRect(it) }
            assertTrue(binding.titleText.text.isNotEmpty() && binding.subtitleText.text.isNotEmpty())
            // The title and subtitle must not overlap on screen; the message prints both
            // rectangles.
            assertFalse("$title $subtitle", Rect.intersects(title, subtitle))
            listOf(R.id.radarElevationIcon, R.id.radarZoomIcon).forEach { id ->
                assertNotNull(fragment.requireView().requireViewById<android.widget.ImageView>(id).drawable)
            }
            assertEquals("Follow", binding.followCheckBox.text.toString())
        }
    }

    @Test
    fun theRadarReadsDistancesInTheDistanceUnitAndHeightsInTheAltitudeUnit() {
        // commit writes synchronously, so these unit choices are read when the radar opens.
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putBoolean(context.getString(R.string.app_loaded), false)
            .putString(context.getString(R.string.settings_distance_unit), "1")
            .putString(context.getString(R.string.settings_altitude_unit), "4").commit()
        TileServer(folder).use { server ->
            val fragment = open(server, LatLng2(47.5, 8.5))
            val chart = fragment.binding.elevationChart.chartData
            // Heights and distances each follow their own unit setting.
            assertEquals(DistanceUnit.Foot to DistanceUnit.Kilometer, chart.unit to chart.distanceUnit)
            // Even a distance of zero is written with its kilometre unit.
            assertTrue(fragment.viewModel.formatDistance(0f).endsWith("km"))
        }
    }

    @Test
    fun theElevationRepositoryHoldsTheTileItFetched() {
        val tile = LatLngTile(47, 8, true, true)
        // The tile file is written where DispatchHolder places this tile.
        DispatchHolder.getHgtFile(tile).getOrThrow().writeBytes(hgt())
        val repository = ElevationRepository.defaultTileHolder.value
        // Before any load, asking with false gives null.
        assertNull(runBlocking { repository.getTile(tile, false) })
        // Asking with true reads the file and returns a holder for the tile.
        val holder = runBlocking { repository.getTile(tile, true) }
        assertEquals(tile, holder?.latLngTile)
        // A later call with false returns the same holder, so the repository keeps what it
        // fetched.
        assertEquals(holder, runBlocking { repository.getTile(tile, false) })
    }
}
