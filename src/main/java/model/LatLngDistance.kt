package model

import app.location.LatLng2

/** The line the terrain radar samples: from [from] along [heading] (degrees) to [to]. */
data class LatLngDistance(val heading: Double, val from: LatLng2, val to: LatLng2)
