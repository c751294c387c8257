/*
 * Builds the saved list shown on screen from the current location, the saved items, the sort type
 * and the active filters. Items are filtered first, then sorted against the location, then each is
 * mapped through formatDistance.
 */
package app.quanovo

import app.location.LocationData
import app.filter.FilterItem
import app.location4.SavedLocationData
import app.location4.SortType
import com.melralor.gps.coordinates.lite.ui.saved.SavedViewModelImpl
import kotlin.jvm.functions.Function5

class SortAndFilterFunction(private val viewModel: SavedViewModelImpl) :
    Function5<Any?, Any?, Any?, Any?, Any?, List<Any?>?> {
    // The last argument only triggers a refresh and is not used
    override fun invoke(location: Any?, items: Any?, sortType: Any?, filters: Any?, uuid: Any?): List<Any?>? {
        // Location and items may be null; sortType and filters may not, since their non-null casts
        // throw.
        val location2 = location as LocationData?
        val items = items as List<SavedLocationData>?
        val currentSortType = sortType as SortType
        var filters = filters as Set<FilterItem>
        // A null item list yields null rather than an empty list.
        return items?.let {
            val filtered = viewModel.locationUtils.filterLocations(it, location2, filters)
            viewModel.flexibleOperator.sortLocations(filtered, location2, currentSortType)
                .map { item -> viewModel.fragmentStore.formatDistance(item, location2) }
        }
    }
}
