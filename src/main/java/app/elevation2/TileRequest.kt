/*
 * Starts a tile download in the given scope and keeps its Deferred in loader.primary under the
 * tile until it finishes. It then removes the tile from primary and tertiary and pairs the bytes
 * with true.
 */
package app.elevation2

import app.location.LatLngTile
import app.util.AppHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class TileRequest(private val loader: AppHelper, private val latLngTile: LatLngTile) {
    suspend operator fun invoke(scope: CoroutineScope): Result<Pair<ByteArray, Boolean>> {
        return scope.async {
            TileLoader(loader, latLngTile).invoke()
        }.also {
            loader.primary[latLngTile] = it
        }.await().run {
            loader.primary.remove(latLngTile)
            loader.tertiary.remove(latLngTile)
            map {
                Pair(it, true)
            }
        }
    }
}
