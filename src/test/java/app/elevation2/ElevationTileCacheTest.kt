/*
 * Checks where ElevationTileCache finds tiles: a file already in its disk cache, a download from a
 * local TileServer when checkFile is true, and a failure for a tile that neither holds. It also
 * checks that clearAll empties memory and disk and tells refresh listeners once. Every cache call
 * goes through run, which executes it on the IO dispatcher while the test thread drains the main
 * looper, where the download reports progress. Because the cache is a singleton, start clears it
 * before each test.
 */
package app.elevation2

import android.content.Context
import android.os.Looper
import app.data.DispatchHolder
import app.location.LatLng2
import app.location.LatLngTile
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tiles.TileServer

@RunWith(RobolectricTestRunner::class)
class ElevationTileCacheTest {
    private val cache = ElevationTileCache.getInstance()
    private val diskTile = LatLngTile(47, 8, true, true)
    private val serverTile = LatLngTile(46, 7, true, true)

    @Before
    fun start() {
        TestProcess.start()
        // clearAll suspends, so it also goes through run, removing what other tests left in the
        // shared instance.
        run { cache.clearAll() }
    }

    /** A 3x3 .hgt grid of one height, big-endian. */
    private fun hgt(height: Int) = ByteBuffer.allocate(18).apply { repeat(9) { putShort(height.toShort()) } }.array()

    /** Runs [block] off the main thread while the main looper serves the download's progress calls. */
    private fun <T> run(block: suspend () -> T): T {
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        // Blocking in runBlocking here would stall the main-looper work the download waits on, so
        // the loop polls for completion, and await then only collects the finished value or
        // rethrows its error.
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return runBlocking { result.await() }
    }

    @Test
    fun tilesComeFromTheDiskCacheThenTheServerAndAMissingTileFails() {
        // The tile is written where the cache looks on disk, so the first request needs no server.
        DispatchHolder.getHgtFile(diskTile).getOrThrow().writeBytes(hgt(250))
        val folder = File(RuntimeEnvironment.getApplication().cacheDir, "tiles").apply { mkdirs() }
        // The served folder holds only the 46/7 tile, named by its south-west corner.
        File(folder, "N46E007.hgt").writeBytes(hgt(1800))
        TileServer(folder).use { server ->
            val context = RuntimeEnvironment.getApplication()
            context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.settings_elevation_tile_server_key), "http://localhost:${server.port}/").commit()

            // Every sample is 250, so any point inside the tile reads exactly 250.
            assertEquals(250.0, run { cache.getTile(diskTile, false) }.getOrThrow().getElevation(LatLng2(47.5, 8.5)), 0.0)
            // Without checkFile only the disk is asked.
            assertTrue(run { cache.getTile(serverTile, false) }.isFailure)
            // 46.2, 7.9 lies inside the 46/7 tile, and the downloaded tile is also kept on disk,
            // as the key set below shows.
            assertEquals(1800.0, run { cache.getTile(serverTile, true) }.getOrThrow().getElevation(LatLng2(46.2, 7.9)), 0.0)
            assertEquals(setOf(diskTile, serverTile), cache.diskTileSizes().keys)
            // Tile 10/10 is neither on disk nor on the server, so even with checkFile the result
            // is a failure.
            assertTrue(run { cache.getTile(LatLngTile(10, 10, false, false), true) }.isFailure)
        }
    }

    @Test
    fun clearingTheCacheEmptiesMemoryAndDisk() {
        DispatchHolder.getHgtFile(diskTile).getOrThrow().writeBytes(hgt(250))
        // Loading first puts the tile in memory too, so clearAll must drop it there and not only
        // on disk.
        assertTrue(run { cache.getTile(diskTile, false) }.isSuccess)
        var changes = 0
        cache.addRefreshListener { changes++ }

        run { cache.clearAll() }.getOrThrow()

        assertEquals(emptyMap<LatLngTile, Long>(), cache.diskTileSizes())
        // The failure shows that the in-memory copy is gone along with the deleted file.
        assertTrue(run { cache.getTile(diskTile, false) }.isFailure)
        // One clearAll gives exactly one refresh call.
        assertEquals(1, changes)
    }
}
