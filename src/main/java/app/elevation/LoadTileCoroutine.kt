/*
 * Asks the location source's elevation cache loader to load the tile held by the given
 * LatLngTileHolder.
 */
package app.elevation

import model.LatLngTileHolder

suspend fun MapViewModel.loadTile(indexed: LatLngTileHolder) {
        this.locationSource.elevationCache.loader.load(indexed.tile)
    }
