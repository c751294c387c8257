/*
 * Applies a chosen map type to the elevation screen. It records the mode in the shared map state
 * and sets the matching type on the map when one exists. It also swaps the locate button's icon to
 * match.
 */
package app.elevation

import com.quanoria.android.apps.terrain.radar.lib.android.R
import com.quanoria.android.apps.terrain.radar.lib.android.ui.elevation.ElevationFragment

suspend fun ElevationFragment.applyMapType(type: MapType) {
        // The mode is stored before the map check, so it is kept even when no map is attached yet.
        this.mapState.mapMode = type
        // requireMap is reached only inside this null check, so it runs only once googleMap is
        // set.
        this.mapState.googleMap?.let {
            // numeric map type code expected by the map: the GoogleMap constants, from normal 1 to
            // hybrid 4
            this.mapState.requireMap().setMapType(
                when (type) {
                    MapType.Hybrid -> 4
                    MapType.Terrain -> 3
                    MapType.Satellite -> 2
                    MapType.Normal -> 1
                },
            )
        }
        // The icon is updated for every type, whether or not a map exists. This when is exhaustive
        // over MapType, so a new type needs a branch here and in the map code above.
        this.binding.locateButton.setImageResource(
            when (type) {
                MapType.Hybrid -> R.drawable.ic_map_satellite_24
                MapType.Terrain -> R.drawable.ic_outdoors_24
                MapType.Satellite -> R.drawable.ic_satellite_24
                MapType.Normal -> R.drawable.ic_layers_24
            },
        )
    }
