package app.elevation

import app.location.LatLngTile

suspend fun MapViewModel.loadElevation(tile: LatLngTile) {
        // This delegates to the shared elevation cache loader for this tile.
        this.locationSource.elevationCache.loader.load(tile)
    }
