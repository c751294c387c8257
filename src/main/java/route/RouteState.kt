package route

import geo.GeoPoint

/** The map layer: the app's one map type (AppSettings' and the terrain radar's). */
typealias MapMode = app.location4.MapType

/** The line the terrain radar's map draws: from [origin] to [target], turned to [bearing] degrees. */
data class RouteState(val origin: GeoPoint, val target: GeoPoint, val bearing: Int)
