package maputil

import com.google.android.gms.maps.model.LatLng
import geo.GeoPoint

/** The point as the map draws it. */
fun GeoPoint.toLatLng(): LatLng = LatLng(latitude, longitude)
