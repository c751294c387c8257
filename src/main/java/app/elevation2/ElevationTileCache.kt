/*
 * Serves elevation tiles as square grids of 16-bit samples, looking first in an in-memory list and
 * then loading from the disk cache or the network. getTile returns a held tile on a match;
 * otherwise fetchTile gets the bytes, decodeElevation turns them into rows, and the new holder is
 * added to the list. clearTiles drops tiles from memory and hands the same set to the disk cache.
 * Callers share one instance through the companion object.
 */
package app.elevation2

import android.util.Log
import app.data.CacheListener
import app.data.DispatchHolder
import app.location.LatLngTile
import app.util.AppHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.sqrt

class ElevationTileCache private constructor() : TileSource {
    val networkSource = AppHelper()
    val diskCache = DispatchHolder(0)
    /**
     * Nothing here evicts entries, so the list grows with each fetched tile until clearTiles or
     * clearAll removes them.
     */
    private val tileHolders = TileHolderSet()

    override suspend fun getTile(latLngTile: LatLngTile, checkFile: Boolean): Result<ElevationTileHolder> {
        val elevationTileHolder = tileHolders.holders.firstOrNull { it.latLngTile == latLngTile }
        if (elevationTileHolder != null) return Result.success(elevationTileHolder)
        return fetchTile(latLngTile, checkFile).map { data ->
            ElevationTileHolder(latLngTile, data)
        }.onSuccess { tileHolder ->
            tileHolders.holders.add(tileHolder)
        }.apply {
            // Logged whether the fetch succeeded or failed; bytes become whole megabytes by
            // truncation, e.g. 3,500,000 / 1048576 ≈ 3.34 gives 3 MB.
            Log.d(
                "halo_location_lib", arrayOf(
                    "ElevationStats, Disk cache size ${(diskTileSizes().values.sum() / 1048576.0).toInt()} MB",
                    "Number of in memory tile holders ${tileHolders.holders.size}"
                ).joinToString(", ")
            )
        }
    }

    suspend fun fetchTile(latLngTile: LatLngTile, checkFile: Boolean): Result<Array<ShortArray>> =
        if (checkFile.not()) {
            // With checkFile false only the disk cache is tried, and its failure is returned with
            // no network fallback.
            diskCache.loadTile(latLngTile).mapCatching { decodeElevation(it).getOrThrow() }
        } else {
            // A failed file lookup counts the same as a missing file, so both go straight to the
            // network fallback.
            val file = DispatchHolder.getHgtFile(latLngTile).getOrNull()
            (if (file == null || !file.exists()) Result.failure<Array<ShortArray>>(Exception("No file"))
            else diskCache.loadTile(latLngTile).mapCatching { decodeElevation(it).getOrThrow() })
                .recoverCatching {
                    // Fall back to the network source, saving the bytes when it asks for it
                    networkSource.fetchBytes(latLngTile).map { fetched: Pair<ByteArray, Boolean> ->
                        fetched to decodeElevation(fetched.first).getOrThrow()
                    }.onSuccess {
                        // Decoding runs before this step, so bytes that fail to decode are never
                        // saved.
                        if (it.first.second) {
                            diskCache.uploadData(latLngTile, it.first.first)
                        }
                    }.getOrThrow().second
                }
        }

    suspend fun decodeElevation(data: ByteArray): Result<Array<ShortArray>> = runCatching {
        withContext(Dispatchers.IO) {
            // Square grid of big-endian 16-bit elevation samples
            val size = sqrt(data.size / 2.0).toInt()
            // Row 2, column 3 of a 10-wide grid reads bytes 46 and 47; the low byte is masked so
            // its sign bit cannot spill into the high byte.
            Array(size) { row ->
                ShortArray(size) { column ->
                    val offset = (row * size + column) * 2
                    ((data[offset].toInt() shl 8) or (data[offset + 1].toInt() and 0xFF)).toShort()
                }
            }
        }
    }

    /**
     * The result is that of the disk step alone.
     */
    override suspend fun clearTiles(latLngTiles: Set<LatLngTile>): Result<Unit> {
        tileHolders.holders.removeAll { latLngTiles.contains(it.latLngTile) }
        return diskCache.refreshSettings(latLngTiles)
    }

    fun diskTileSizes(): Map<LatLngTile, Long> =
        DispatchHolder.getAltitudeCacheDir().getOrNull()?.listFiles()
            ?.associateBy({ file ->
                val head = file.name.substringBeforeLast(".")
                // "N45E006" parses to north, latitude 45, east, longitude 6; any other letter at
                // index 0 or 3 means south or west.
                val parse =
                    runCatching {
                        val north = head[0] == 'N'
                        val latitude = head.slice(1..2).toInt()
                        val east = head[3] == 'E'
                        val longitude = head.slice(4..6).toInt()
                        LatLngTile(latitude, longitude, north, east)
                    }
                // This Error is not caught here, so one unparseable file name makes getTile's
                // logging and clearAll throw.
                parse.getOrElse { throw Error("Failed to parse ${head} to MLatLngTile", it) }
            }, { file -> file.length() })
            ?: emptyMap()


    /** Empties memory and the disk cache. */
    suspend fun clearAll(): Result<Unit> = clearTiles(tileHolders.holders.map { it.latLngTile }.toSet() + diskTileSizes().keys)

    /**
     * The cast is unchecked, so payload must really hold a mutable set of listeners.
     */
    @Suppress("UNCHECKED_CAST")
    fun addRefreshListener(listener: CacheListener) {
        (diskCache.payload as MutableSet<CacheListener>).add(listener)
    }

    @Suppress("UNCHECKED_CAST")
    fun removeRefreshListener(listener: CacheListener) {
        (diskCache.payload as MutableSet<CacheListener>).remove(listener)
    }

    companion object {
        @JvmField
        val instance = ElevationTileCache()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** Where elevation tiles come from: the tile cache. */
interface TileSource {
    suspend fun getTile(latLngTile: LatLngTile, checkFile: Boolean): Result<ElevationTileHolder>

    suspend fun clearTiles(latLngTiles: Set<LatLngTile>): Result<Unit>
}

/** The tiles held in memory. */
class TileHolderSet {
    val holders: MutableList<ElevationTileHolder> = mutableListOf()
}
