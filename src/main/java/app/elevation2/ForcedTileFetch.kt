/*
 * Runs a forced cache fetch, stores the tile unless the cooldown is active, then clears isFetching
 * whether or not it succeeded.
 */
package app.elevation2

import app.location.LatLngTile

class ForcedTileFetch(private val repository: ElevationRepository, private val latLngTile: LatLngTile) {
    suspend operator fun invoke() {
        val result = repository.tileSource.getTile(latLngTile, true)

        result.onSuccess {
            if (!repository.isRecent()) {
                repository.currentTile = it
            }
        }

        repository.isFetching = false
    }
}
