/*
 * Holds the one cached elevation tile and decides when a fetch may run. getTile serves the cached
 * tile, and only when forced does it fetch through TileFetchJob and AutoTileFetch, which write
 * currentTile back here. Low-memory events clear the cache and start a one-minute cooldown, during
 * which neither fetching nor storing happens.
 */
package app.elevation2

import android.net.ConnectivityManager
import androidx.core.content.ContextCompat
import app.lifecycle2.AppLifecycleTracker
import app.lifecycle2.LowMemoryListener
import app.location.LatLngTile
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

class ElevationRepository : LowMemoryListener {
    val tileSource = ElevationTileCache.getInstance()
    var currentTile: ElevationTileHolder? = null
    var isFetching: Boolean = false
    /**
     * Seeded from the tracker, so a low-memory event just before construction already starts the
     * cooldown.
     */
    private var lastUpdate: Instant? = requireNotNull(AppLifecycleTracker.instance).lastLowMemoryTime
    var fetchJob: Job? = null
    val connectivityManager = requireNotNull(
        ContextCompat.getSystemService(
            requireNotNull(AppLifecycleTracker.instance).context,
            ConnectivityManager::class.java
        )
    )
    init {
        requireNotNull(AppLifecycleTracker.instance).memoryMonitor.apply {
            listeners.add(this@ElevationRepository)
            // Registers as a low-memory listener at construction, so every instance gets
            // onLowMemory calls.
            onStart(requireNotNull(AppLifecycleTracker.instance).processLifecycle)
        }
    }
    suspend fun getTile(latLngTile: LatLngTile, force: Boolean): ElevationTileHolder? {
        // A cached tile for a different location is dropped, so only a matching tile is ever
        // returned.
        if (currentTile?.latLngTile != latLngTile) {
            currentTile = null
        }

        // Return immediately if we already have a result for the correct tile.
        currentTile?.let {
            return it
        }

        // Return because we don't need the info now.
        if (!force) {
            return null
        }

        // Don't fetch shortly after a low-memory event.
        if (isRecent()) {
            return null
        }

        // Don't try to fetch the data if memory is low.
        if (requireNotNull(AppLifecycleTracker.instance).memoryInfo.available / 1048576.0 < 100) {
            return null
        }

        // Waits for any fetch already in flight so two fetches never overlap.
        fetchJob?.join()

        // coroutineScope returns only after the async child in TileFetchJob finishes.
        coroutineScope {
            TileFetchJob(this@ElevationRepository, latLngTile).invoke(this)
        }

        // Stays null if the fetch failed, hit the cooldown, or only started a background forced
        // fetch.
        return currentTile
    }

    fun isRecent(): Boolean {
        // A null lastUpdate means no cooldown; otherwise the cooldown holds for under one minute
        // since it.
        return lastUpdate?.let { Clock.System.now() - it }.let { it != null && it < 1.minutes }
    }

    override fun onLowMemory() {
        currentTile = null
        lastUpdate = requireNotNull(AppLifecycleTracker.instance).lastLowMemoryTime
    }
    companion object {
        val defaultTileHolder = lazy { ElevationRepository() }
    }
}
