/*
 * Draws a route between two points on a GoogleMap and can snapshot the map as a bitmap. googleMap
 * is set by the loadMap extension, and until then showRoute only saves its state in pendingState
 * for loadMap to pick up. A route is drawn by framing the camera, centering on the midpoint with
 * the route's bearing, clearing the map, and adding a line and two stacked circles. captureBitmap
 * needs googleMap and mapFragment set, and the fragment's view must be resumed.
 */
package app.map

import android.graphics.Bitmap
import androidx.core.graphics.toColorInt
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import geo.GeoPoint
import geo.lat
import geo.lon
import geo.pointAt
import maputil.toLatLng
import route.MapMode
import route.RouteState
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class MapHelper {

    /**
     * Read only by captureBitmap, to check the state of the fragment's view lifecycle.
     */
    var mapFragment: Fragment? = null
    var googleMap: GoogleMap? = null

    var pendingState: RouteState? = null

    /**
     * Refers to the top circle from the latest showRoute call. The next call clears the map, which
     * removes that circle.
     */
    var highlightLine: Circle? = null

    private val routeColor = "#2196F3".toColorInt()
    private val haloColor = "#80F44336".toColorInt()
    private val accentColor = "#F44336".toColorInt()
    var mapMode = MapMode.Normal

    /**
     * Throws IllegalArgumentException while the map is unset.
     */
    fun requireMap(): GoogleMap = requireNotNull(googleMap)

    /**
     * Failed preconditions and a null snapshot all come back as a failed Result instead of a
     * thrown exception.
     */
    suspend fun captureBitmap(): Result<Bitmap> = runCatching {
        require(googleMap != null) { "Map is not ready" }
        val fragment = requireNotNull(mapFragment)
        require(fragment.viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) { "Fragment has to be resumed" }
        val map = requireMap()
        // snapshot answers through a callback. The coroutine resumes with the bitmap, which may be
        // null.
        val bitmap = suspendCoroutine<Bitmap?> { continuation ->
            map.snapshot { continuation.resume(it) }
        }
        requireNotNull(bitmap) { "Map is null" }
    }

    // Until the map is ready the state is kept and shown once loading finishes.
    fun showRoute(state: RouteState) {
        if (googleMap != null) {
            val origin = state.origin
            val originLatLng = origin.toLatLng()
            val target = state.target
            val targetLatLng = target.toLatLng()
            // This value also sizes both circles below.
            val distance = origin.distanceTo(target)
            // The camera is fitted to these bounds with no padding only so that the resulting zoom
            // can be read back below.
            val bounds = LatLngBounds.Builder()
                .include(originLatLng)
                .include(origin.pointAt(distance, 0.0).toLatLng())
                .build()
            requireMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0))
            val map = requireMap()

            // Geographic midpoint of origin and target.
            val lat1 = Math.toRadians(origin.lat)
            val lon1 = Math.toRadians(origin.lon)
            val lat2 = Math.toRadians(target.lat)
            val lon2 = Math.toRadians(target.lon)
            val x1 = cos(lat1) * cos(lon1)
            val y1 = cos(lat1) * sin(lon1)
            val z1 = sin(lat1)
            val x2 = cos(lat2) * cos(lon2)
            val y2 = cos(lat2) * sin(lon2)
            val z2 = sin(lat2)
            val x = (x1 + x2) / 2
            val y = (y1 + y2) / 2
            val z = (z1 + z2) / 2
            // Worked example: origin (0,0) and target (0,90) give x=0.5, y=0.5, z=0, so the
            // midpoint is latitude 0, longitude atan2(0.5, 0.5) = 45 degrees.
            val midLat = atan2(z, sqrt(y * y + x * x))
            val midLon = atan2(y, x)
            val midpoint = GeoPoint(Math.toDegrees(midLat), Math.toDegrees(midLon)).toLatLng()

            val bearing = state.bearing.toFloat()
            val zoom = requireMap().cameraPosition.zoom
            // Keeps the fitted zoom, sets tilt to 0 and rotates to the state's bearing.
            map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(midpoint, zoom, 0f, bearing)))
            // Removes overlays from any earlier call so repeated calls do not stack shapes.
            requireMap().clear()
            requireMap().addPolyline(
                PolylineOptions()
                    .add(originLatLng)
                    .add(targetLatLng)
                    .color(haloColor)
                    .zIndex(1f)
            )
            // The radius grows with the square root of the distance. A distance of 10000 gives 80
            // here and 55 for the highlight.
            requireMap().addCircle(
                CircleOptions()
                    .center(originLatLng)
                    .radius(sqrt(distance) * 0.8)
                    .strokeColor(routeColor)
                    .fillColor(routeColor)
                    .zIndex(2f)
            )
            val highlightMap = requireMap()
            val highlightOptions = CircleOptions()
            // The highlight is centered on the current route's origin.
            val center = originLatLng
            highlightOptions
                .center(center)
                .radius(sqrt(distance) * 0.55)
                .strokeColor(accentColor)
                .fillColor(accentColor)
                .zIndex(3f)
            // Its z-index of 3 places it above the line at 1 and the route circle at 2.
            highlightLine = highlightMap.addCircle(highlightOptions)
            return
        }
        // A later call replaces an earlier pending state, so only the last one is drawn.
        pendingState = state
    }
}
