package app.util

import android.content.Context
import android.graphics.Bitmap
import app.elevation2.TileRequest
import app.elevation2.UrlDownloader
import app.lifecycle2.AppLifecycleTracker
import app.location.LatLngTile
import app.parcel.ParcelWriter
import app.progress.TileProgress
import com.melralor.gps.coordinates.lite.R
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tutorial2.InputData
import java.io.File
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import settings.callbacks.PreferenceOrTileCallback
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * The elevation tile downloader: GETs a tile's .hgt file from the tile server whose address the
 * setting settings_elevation_tile_server_key holds (this machine by default). Downloads on their
 * way sit in [primary], so a second request for the tile waits for the first; the models in
 * [secondary] hear the progress of the tiles they wait for; a tile put in [tertiary] is cancelled.
 * Kind 26 is the tutorial's screenshot store (initializeAsync, loadAndMapList).
 */
class AppHelper(val kind: Int = 0) {
    val primary: MutableMap<LatLngTile, Deferred<Result<ByteArray>>> = ConcurrentHashMap()
    val secondary: MutableSet<TileProgressModel> = ConcurrentHashMap.newKeySet()
    val tertiary: MutableSet<LatLngTile> = ConcurrentHashMap.newKeySet()

    /** The tile's bytes and whether they are to be saved: false when another request saves them. */
    suspend fun fetchBytes(latLngTile: LatLngTile): Result<Pair<ByteArray, Boolean>> {
        primary[latLngTile]?.let { running -> return running.await().map { it to false } }
        return coroutineScope { TileRequest(this@AppHelper, latLngTile).invoke(this) }
    }

    suspend fun downloadElevationTile(latLngTile: LatLngTile): Result<ByteArray> =
        UrlDownloader(tileUrl(latLngTile), PreferenceOrTileCallback(this, 1, latLngTile)).download()
            .mapCatching { requireNotNull(it) { "No data for $latLngTile" } }

    private fun tileUrl(latLngTile: LatLngTile): String {
        val context = requireNotNull(AppLifecycleTracker.instance).context
        val preferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        val server = preferences.getString(context.getString(R.string.settings_elevation_tile_server_key), null)
            ?: context.getString(R.string.settings_elevation_tile_server_default)
        return server.trimEnd('/') + "/" + ParcelWriter.tileFileName(latLngTile) + ".hgt"
    }

    private fun screenshotDir(): File = File(requireNotNull(AppLifecycleTracker.instance).context.cacheDir, "tutorial")

    /** Clears the screenshots an earlier run left. */
    suspend fun initializeAsync(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching { screenshotDir().deleteRecursively(); Unit }
    }

    /** Saves each step's picture as dir/<step>.png in the screenshot folder and hands the steps on. */
    suspend fun loadAndMapList(dir: String, list: List<InputData>): Result<List<InputData>> = withContext(Dispatchers.IO) {
        runCatching {
            val folder = File(screenshotDir(), dir).apply { mkdirs() }
            list.forEachIndexed { index, step ->
                File(folder, "$index.png").outputStream().use { step.rootViewScreenshot.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            list
        }
    }
}

/** A model that shows the download progress of the tiles it waits for. */
interface TileProgressModel {
    val pendingItems: StateFlow<Collection<LatLngTile>>
    val selectedInfo: MutableStateFlow<TileProgress?>
}

/** A byte count in megabytes, e.g. "2.8 MB"; "?" when unknown (negative). */
fun Long.formatShort(): String =
    if (this < 0) "?" else String.format(Locale.US, "%.1f MB", this / 1048576.0)
