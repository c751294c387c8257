package app.elevation

import android.content.Context
import android.os.Looper
import androidx.core.os.bundleOf
import app.elevation2.ElevationTileCache
import app.elevation2.ElevationTileHolder
import app.location.LatLng2
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import com.quanoria.android.apps.terrain.radar.lib.android.ui.elevation.ElevationFragment
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tiles.TileServer

@RunWith(RobolectricTestRunner::class)
class ElevationFragmentTest {
    @Test
    fun theScreenShowsTheProfileEastOfThePlaceFromTheServedTile() {
        TestProcess.start()
        val context = RuntimeEnvironment.getApplication()
        runBlocking { ElevationTileCache.getInstance().clearAll() }
        // A 3x3 tile rising from 100 m in the west to 500 m in the east; the line runs 500 m east.
        val grid = Array(3) { ShortArray(3) { column -> (100 + 200 * column).toShort() } }
        val folder = File(context.cacheDir, "radar-tiles").apply { mkdirs() }
        File(folder, "N47E008.hgt").writeBytes(ByteBuffer.allocate(18).apply { grid.forEach { row -> row.forEach { putShort(it) } } }.array())
        context.getSharedPreferences("TerrainRadar", Context.MODE_PRIVATE).edit().putInt("orientation", 90).putBoolean("autoRotate", false).commit()
        TileServer(folder).use { server ->
            context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.settings_elevation_tile_server_key), "http://localhost:${server.port}/").commit()
            val activity = TestProcess.themedActivity().setup()
            try {
                val place = LatLng2(47.5, 8.5)
                val fragment = ElevationFragment().apply { arguments = bundleOf("latLng" to place) }
                activity.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
                val chart = fragment.binding.elevationChart
                val end = System.currentTimeMillis() + 10_000
                // Until the served tile is loaded the profile is all zeros.
                while (chart.chartData.values.all { it == 0.0 } && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle()
                    Thread.sleep(10)
                }
                val values = chart.chartData.values
                val holder = ElevationTileHolder(place.toTile(), grid)
                assertEquals(MapViewport.SAMPLES + 1, values.size)
                assertEquals(holder.getElevation(place), values.first(), 1e-6)
                assertTrue(values.first() < values.last())
                assertEquals(500.0, chart.chartData.maxValue, 0.0)
            } finally {
                activity.pause().stop().destroy()
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
    }
}
