package maps

import android.annotation.SuppressLint
import app.analytics.Analytics
import app.dialogs.MapLocationSource
import app.files.AppSettings
import app.location.LatLng2
import app.location4.LocationData2
import app.location4.MapType
import app.location4.SavedLocationData
import app.permission.PermissionChecker
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.map.MapFragment
import dagger.hilt.android.scopes.FragmentScoped
import javax.inject.Inject

/**
 * The map screen's GoogleMap: its type, the markers of the listed places and the selected one,
 * camera moves, and the marker, long-click and my-location listeners. Until the map is ready (it
 * never is without Google Play services) every call that needs it does nothing.
 */
@FragmentScoped
class MapManager @Inject constructor(
    val settings: AppSettings,
    private val locationSource: MapLocationSource,
    private val locationPermissionHandler: PermissionChecker
) {
    var mapFragment: MapFragment? = null
    private var map: GoogleMap? = null

    /** The place of each marker on the map, by the marker's id. */
    val markerLocations = mutableMapOf<String, LocationData2>()
    var isListVisible = false
    var locationList: List<LocationData2> = emptyList()
    var selectedLocation: LocationData2? = null
    var currentLocation: LatLng2? = null

    /** Starts from the saved type; the map shows it once ready. */
    var mapType: MapType = settings.getMapType()

    fun attach(fragment: MapFragment, mapView: MapView) {
        mapFragment = fragment
        mapView.getMapAsync(::onMapReady)
    }

    @SuppressLint("MissingPermission")
    fun onMapReady(map: GoogleMap) {
        this.map = map
        map.mapType = mapTypeId()
        map.setLocationSource(locationSource)
        if (locationPermissionHandler.isAllGranted()) map.isMyLocationEnabled = true
        map.setOnMarkerClickListener { marker ->
            // A known place is selected and not consumed, so the map still opens its info window.
            val entry = markerLocations[marker.id] ?: return@setOnMarkerClickListener true
            if (selectedLocation != entry) {
                Analytics.logEvent("LocationOnMapSelected")
                requireNotNull(mapFragment).viewModel.selectSavedLocation(entry)
            }
            false
        }
        map.setOnMapLongClickListener { latLng ->
            Analytics.logEvent("MapClick")
            requireNotNull(mapFragment).viewModel.loadPlace(LatLng2(latLng.latitude, latLng.longitude))
        }
        redraw()
    }

    fun release() {
        map?.setOnMarkerClickListener(null)
        map?.setOnMapLongClickListener(null)
        map = null
        mapFragment = null
        markerLocations.clear()
    }

    fun isMapReady() = map != null

    fun requireMap(): GoogleMap = requireNotNull(map)

    /** Map type ids as the map view expects them. */
    private fun mapTypeId() = when (mapType) {
        MapType.Normal -> GoogleMap.MAP_TYPE_NORMAL
        MapType.Satellite -> GoogleMap.MAP_TYPE_SATELLITE
        MapType.Terrain -> GoogleMap.MAP_TYPE_TERRAIN
        MapType.Hybrid -> GoogleMap.MAP_TYPE_HYBRID
    }

    fun mapTypeIcon(): Int = when (mapType) {
        MapType.Normal -> R.drawable.ic_map_normal
        MapType.Satellite -> R.drawable.ic_map_satellite
        MapType.Terrain -> R.drawable.ic_map_terrain
        MapType.Hybrid -> R.drawable.ic_map_hybrid
    }

    fun zoom(latLng: LatLng2, animate: Boolean) {
        val update = CameraUpdateFactory.newLatLngZoom(LatLng(latLng.latitude, latLng.longitude), settings.getDefaultMapZoom())
        map?.run { if (animate) animateCamera(update) else moveCamera(update) }
    }

    /** Shows every listed place and the current position; nothing to show leaves the camera. */
    fun zoomToAll(animate: Boolean) {
        val points = locationList.map { it.coordinate.latLng } + listOfNotNull(currentLocation)
        if (points.isEmpty()) return
        val bounds = LatLngBounds.builder().apply { points.forEach { include(LatLng(it.latitude, it.longitude)) } }.build()
        val update = CameraUpdateFactory.newLatLngBounds(bounds, 100)
        map?.run { if (animate) animateCamera(update) else moveCamera(update) }
    }

    /** Marks the listed places (when the list is shown) and the selected place. */
    fun redraw() {
        val map = map ?: return
        map.clear()
        markerLocations.clear()
        val places = (if (isListVisible) locationList else emptyList()) + listOfNotNull(selectedLocation)
        places.distinct().forEach { place ->
            val latLng = place.coordinate.latLng
            val options = MarkerOptions()
                .position(LatLng(latLng.latitude, latLng.longitude))
                .title((place as? SavedLocationData)?.name)
            map.addMarker(options)?.let { markerLocations[it.id] = place }
        }
    }
}
