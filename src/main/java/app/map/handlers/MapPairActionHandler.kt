/*
 * Adapts a two-argument callback to the map view model: invoke casts both arguments to the types
 * that the case index expects and forwards them, always returning Unit.
 */
package app.map.handlers

import app.location.LocationData
import app.location4.LocationDataParams
import app.location4.SavedLocationData
import app.draw.PhotoResult
import com.melralor.gps.coordinates.lite.ui.map.MapFragment

// The case index selects which view model callback receives the two values.
class MapPairActionHandler(
    val fragment: MapFragment,
    val caseIndex: Int
) : (Any, Any) -> Any {

    override fun invoke(p1: Any, p2: Any): Any {
        // Cases 2 and 3, and any index other than 0 to 4, pass a LocationData and its params to
        // submitLocation; case 0 does the same with a SavedLocationData.
        when (caseIndex) {
            0 -> {
                p1 as SavedLocationData
                p2 as LocationDataParams
                fragment.viewModel.submitLocation(p1, p2)
            }
            1 -> {
                p1 as PhotoResult
                p2 as LocationData
                fragment.viewModel.onPhotoReady(p1.file, p1.styleId, p2)
            }
            2 -> {
                p1 as LocationData
                p2 as LocationDataParams
                fragment.viewModel.submitLocation(p1, p2)
            }
            3 -> {
                p1 as LocationData
                p2 as LocationDataParams
                fragment.viewModel.submitLocation(p1, p2)
            }
            4 -> {
                p1 as List<SavedLocationData>
                p2 as Int
                // Only the first saved location in the list is selected, together with the int; an
                // empty list makes first() throw NoSuchElementException.
                fragment.viewModel.selectSavedLocation(p1.first(), p2)
            }
            else -> {
                p1 as LocationData
                p2 as LocationDataParams
                fragment.viewModel.submitLocation(p1, p2)
            }
        }
        return Unit
    }
}
