/*
 * Looks up the tile in the cache without forcing a download and stores any hit on the repository,
 * unless a low-memory cooldown is active. On a miss it may start one forced fetch in the
 * background. That happens only over wifi and only while no other forced fetch runs; isFetching is
 * set here and cleared by ForcedTileFetch.
 */
package app.elevation2

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.lifecycle.lifecycleScope
import app.lifecycle2.AppLifecycleTracker
import app.location.LatLngTile
import kotlinx.coroutines.launch

class AutoTileFetch(private val repository: ElevationRepository, private val latLngTile: LatLngTile) {
    suspend operator fun invoke() {
        val result = repository.tileSource.getTile(latLngTile, false)

        result.onSuccess {
            if (!repository.isRecent()) {
                repository.currentTile = it
            }
        }

        if (result.isFailure && !repository.isRecent()) {
            // isFetching stops a second miss from launching a duplicate forced fetch.
            if (!repository.isFetching) {
                // Only start a forced fetch while connected over wifi.
                val isWifi = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    repository.connectivityManager.activeNetworkInfo?.takeIf { it.type == ConnectivityManager.TYPE_WIFI && it.isConnected } != null
                } else {
                    repository.connectivityManager.activeNetwork?.let { network ->
                        repository.connectivityManager.getNetworkCapabilities(network)
                            ?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    } == true
                }

                if (isWifi) {
                    repository.isFetching = true
                    // Runs on the process lifecycle scope and is not awaited, so this call returns
                    // before the download and the caller sees no tile yet.
                    requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycleScope.launch {
                        ForcedTileFetch(repository, latLngTile).invoke()
                    }
                }
            }
        }
    }
}
