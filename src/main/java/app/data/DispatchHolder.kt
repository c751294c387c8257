package app.data

import android.graphics.Rect
import app.lifecycle2.AppLifecycleTracker
import app.location.LatLngTile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import app.parcel.ParcelWriter

/**
 * The type of payload depends on kind, and each method casts payload to the type it expects, so
 * calling a method meant for another kind throws ClassCastException.
 */
class DispatchHolder(
    @JvmField val kind: Int,
    @JvmField var payload: Any?,
) {

    /**
     * Kind 5 gets an empty Rect, and any other kind (the elevation tiles' disk cache) an empty
     * LinkedHashSet of its CacheListeners. Kinds 6 and 16 wait in DispatchHolderOutOfBuild.kt.
     */
    constructor(kind: Int) : this(kind, initialPayload(kind))

    suspend fun loadTile(tile: LatLngTile) =
        withContext(Dispatchers.IO) {
            loadTileData(tile, this@DispatchHolder)
        }

    suspend fun uploadData(tile: LatLngTile, bytes: ByteArray): Result<Unit> {
        val value = withContext(Dispatchers.IO) {
            uploadTileData(this@DispatchHolder, tile, bytes)
        }
        if (value.isSuccess) {
            // Listeners are told only after a successful upload, and this runs back on the
            // caller's context, not on IO.
            for (listener in payload as Set<*>) {
                (listener as CacheListener).onCacheChanged()
            }
        }
        return value
    }


    suspend fun refreshSettings(keys: Set<LatLngTile>): Result<Unit> {
        val results = withContext(Dispatchers.IO) { fetchSettingsResults(keys, this@DispatchHolder) }
        // One success is enough to notify listeners, yet the returned Result carries the first
        // failure; an empty key set notifies no one and succeeds.
        if (results.any { it.isSuccess }) {
            for (listener in payload as Set<*>) {
                (listener as CacheListener).onCacheChanged()
            }
        }
        return runCatching {
            for (result in results) {
                result.getOrThrow()
            }
        }
    }

    companion object {
        @JvmStatic
        fun getAltitudeCacheDir(): Result<File> {
            return try {
                val context = requireNotNull(AppLifecycleTracker.instance).context
                val basePath = context.getExternalFilesDir(null)?.path
                require(basePath != null) { "BasePath is null" }
                // The dollar sign is escaped, so it is part of the folder name.
                val folder = File(basePath + File.separator + "\$location_lib_altitude_cache")
                // Exists is checked first because mkdirs returns false for a folder that is
                // already there.
                require(folder.exists() || folder.mkdirs()) { "Failed to create subdirectories" }
                Result.success(folder)
            } catch (throwable: Throwable) {
                Result.failure(throwable)
            }
        }

        @JvmStatic
        fun getHgtFile(tile: LatLngTile): Result<File> {
            return try {
                // A failure from getAltitudeCacheDir passes through unchanged.
                getAltitudeCacheDir().map { cacheDir ->
                    File(cacheDir.path + File.separator + ParcelWriter.tileFileName(tile) + ".hgt")
                }
            } catch (throwable: Throwable) {
                Result.failure(throwable)
            }
        }

        private fun initialPayload(kind: Int): Any? {
            return when (kind) {
                5 -> Rect()
                else -> LinkedHashSet<Any>()
            }
        }
    }
}

/** Told when the elevation tiles' disk cache changes (the settings' cache size). */
fun interface CacheListener {
    fun onCacheChanged()
}

/** The .hgt file of [tile] in the disk cache, read whole. */
internal fun loadTileData(tile: LatLngTile, holder: DispatchHolder): Result<ByteArray> =
    DispatchHolder.getHgtFile(tile).mapCatching { it.readBytes() }

/** Writes [bytes] as the .hgt file of [tile]. */
internal fun uploadTileData(holder: DispatchHolder, tile: LatLngTile, bytes: ByteArray): Result<Unit> =
    DispatchHolder.getHgtFile(tile).mapCatching { it.writeBytes(bytes) }

/** Deletes the .hgt file of each tile; a tile without a file counts as deleted. */
internal fun fetchSettingsResults(keys: Set<LatLngTile>, holder: DispatchHolder): List<Result<Unit>> =
    keys.map { tile ->
        DispatchHolder.getHgtFile(tile).mapCatching { file -> check(!file.exists() || file.delete()) { "Failed to delete $file" } }
    }
