/*
 * Downloads one tile's raw bytes through AppHelper, returning them as a Result.
 */
package app.elevation2

import app.location.LatLngTile
import app.util.AppHelper

class TileLoader(private val loader: AppHelper, private val latLngTile: LatLngTile) {
    suspend operator fun invoke(): Result<ByteArray> = loader.downloadElevationTile(latLngTile)
}
