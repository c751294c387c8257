/*
 * Runs AutoTileFetch as an async child and publishes its Deferred as fetchJob while it runs, so
 * concurrent getTile calls wait on it.
 */
package app.elevation2

import app.location.LatLngTile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class TileFetchJob(private val repository: ElevationRepository, private val latLngTile: LatLngTile) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val deferred = scope.async {
            AutoTileFetch(repository, latLngTile).invoke()
        }

        repository.fetchJob = deferred

        deferred.await()

        repository.fetchJob = null
    }
}
