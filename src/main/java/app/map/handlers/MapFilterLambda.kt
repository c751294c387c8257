/*
 * Adapts two view-model calls to a plain three-argument function type, with untyped arguments cast
 * back inside.
 */
package app.map.handlers

import app.filter.FilterItem
import app.location.LocationData
import app.location4.LocationData2
import app.location4.SavedLocationData
import com.melralor.gps.coordinates.lite.ui.map.MapViewModelImpl

// One class serves two three-argument lambdas; index picks which one runs.
@Suppress("UNCHECKED_CAST")
internal class MapFilterLambda(
    private val viewModel: MapViewModelImpl,
    private val index: Int
) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Any index other than 0 formats a distance, passing p2 before p1. Wrong argument types throw
     * at the casts.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = when(index) {
        // Index 0 filters saved locations by a location and a filter set. A null list yields null
        // rather than an empty result.
        0 -> (p1 as List<SavedLocationData>?)?.let {
            viewModel.locationUtils.filterLocations(it, p2 as LocationData?, p3 as Set<FilterItem>)
        }
        else -> viewModel.dispatcher.formatDistance(p2 as LocationData2, p1 as LocationData?)
    }
}
