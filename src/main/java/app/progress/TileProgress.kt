package app.progress

import app.location.LatLngTile

/** How far the download of [tile] is: [progress] of [total] bytes (-1 when unknown). */
data class TileProgress(val progress: Long, val total: Long, val tile: LatLngTile)
