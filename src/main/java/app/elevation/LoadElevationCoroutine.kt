package app.elevation

import app.elevation2.ElevationTileCache
import app.elevation2.ElevationTileHolder
import app.location.LatLngTile

suspend fun MapViewModel.loadElevation(tile: LatLngTile): ElevationTileHolder {
        // This delegates to the shared elevation cache loader for this tile (memory, disk, then the
        // tile server); a failed load throws.
        return ElevationTileCache.getInstance().getTile(tile, true).getOrThrow()
    }
