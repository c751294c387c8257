package app.elevation

import app.elevation2.ElevationTileHolder
import app.location.LatLng2
import app.location.LatLngTile

/** The radar's line: from [center] [distance] metres along [bearing], sampled at [SAMPLES] + 1 points. */
data class MapViewport(val center: LatLng2, val distance: Double, val bearing: Int) {
    fun points(): List<LatLng2> = (0..SAMPLES).map { center.destinationPoint(distance * it / SAMPLES, bearing.toDouble()) }

    fun tiles(): List<LatLngTile> = points().map { it.toTile() }.distinct()

    companion object {
        const val SAMPLES = 50
    }
}

/** Detailed tiles are shown only with premium and a short enough line. */
data class MapStatus(val detailed: Boolean, val error: Throwable?, val loading: Boolean)

data class LoadState(val tiles: List<LatLngTile>, val loaded: Map<LatLngTile, ElevationTileHolder>, val detailed: Boolean) {
    val needsLoading: Boolean get() = !loaded.keys.containsAll(tiles)
}

/** The map layer: the app's one map type (AppSettings' and the map helper's). */
typealias MapType = app.location4.MapType
