/*
 * Extension functions give LocationReaderManager the shared ElevationTileCache, each one handing
 * its work straight to that cache.
 */
package app.location.reader

import app.elevation2.ElevationTileCache
import app.location.LatLngTile
import app.maps.callbacks.TextBindingAdapter

// The reader's elevation-tile part, beside LocationReaderManager; the terrain radar and the
// settings' cache size use it.

val LocationReaderManager.elevationCache: ElevationTileCache get() = ElevationTileCache.getInstance()

/**
 * Tile sizes are divided by 1024² and printed with one decimal, so 3145728 becomes "3.0 MB". The
 * total sums a second read of diskTileSizes.
 */
fun LocationReaderManager.elevationDebugInfo(): Map<String, Any?> = mapOf(
    "ElevationCacheMap" to elevationCache.diskTileSizes().mapValues { "${TextBindingAdapter.formatMegabytes(it.value/(1024.0*1024))} MB" },
    "ElevationCacheSize" to "${
        TextBindingAdapter.formatMegabytes(
            elevationCache.diskTileSizes().values.sum() / 
(1024.0 * 1024)
        )
    } MB"
)

/**
 * retrySilent goes to getTile unchanged.
 */
suspend fun LocationReaderManager.requestLocation(tile: LatLngTile, retrySilent: Boolean = false) =
    elevationCache.getTile(tile, retrySilent)

suspend fun LocationReaderManager.addElevationSources(sources: Set<LatLngTile>) =
    elevationCache.clearTiles(sources)
