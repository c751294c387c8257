/*
 * Suspends until the MapView delivers its GoogleMap, then stores it on the MapHelper. It sets up a
 * static map with buildings, gestures and on-map controls turned off, and an integer map type
 * chosen from mapMode. Any route queued by showRoute is drawn from the map-loaded callback and
 * then removed from the queue.
 */
package app.map

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import route.MapMode

suspend fun MapHelper.loadMap(mapView: MapView) {
    val map = suspendCoroutine<GoogleMap> { continuation -> mapView.getMapAsync(continuation::resume) }
    googleMap = map
    map.apply {
        isBuildingsEnabled = false
        with(uiSettings) {
            setAllGesturesEnabled(false)
            isMapToolbarEnabled = false
            isZoomControlsEnabled = false
            isCompassEnabled = false
        }
        mapType = when (mapMode) {
            MapMode.Normal -> 1
            MapMode.Satellite -> 2
            MapMode.Terrain -> 3
            MapMode.Hybrid -> 4
        }
    }
    pendingState?.let { state -> map.setOnMapLoadedCallback { showRoute(state) } }
    pendingState = null
}
