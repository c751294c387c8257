package app.elevation

import com.quanoria.android.apps.terrain.radar.lib.android.R
import com.quanoria.android.apps.terrain.radar.lib.android.ui.elevation.ElevationFragment
import model.MapType

suspend fun ElevationFragment.applyMapType(type: MapType) {
        // The mode is stored even when no map exists yet.
        this.mapState.mapMode = type
        // The map type is applied only once the map is available, while the icon below always
        // updates.
        this.mapState.googleMap?.let {
            // numeric map type code expected by the map
            this.mapState.requireMap().setMapType(
                when (type) {
                    MapType.HYBRID -> 1
                    MapType.OUTDOORS -> 2
                    MapType.SATELLITE -> 3
                    MapType.STREET -> 4
                },
            )
        }
        this.binding.locateButton.setImageResource(
            when (type) {
                MapType.HYBRID -> R.drawable.ic_map_satellite_24
                MapType.OUTDOORS -> R.drawable.ic_outdoors_24
                MapType.SATELLITE -> R.drawable.ic_satellite_24
                MapType.STREET -> R.drawable.ic_layers_24
            },
        )
    }
