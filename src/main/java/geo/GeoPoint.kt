package geo

import app.location.LatLng2

/** A point on the map: the app's LatLng2 under the name the map helper gives it. */
typealias GeoPoint = LatLng2

val GeoPoint.lat: Double get() = latitude

val GeoPoint.lon: Double get() = longitude

/** The point [distance] metres from this one along [bearing] degrees. */
fun GeoPoint.pointAt(distance: Double, bearing: Double): GeoPoint = destinationPoint(distance, bearing)
