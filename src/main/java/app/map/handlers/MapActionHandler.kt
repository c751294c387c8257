/*
 * Adapts a one-argument callback to the map view model: invoke casts its argument to the type that
 * the case index expects and forwards it, always returning Unit.
 */
package app.map.handlers

import app.location.LatLngString
import app.location4.DrawResultWithLocation
import app.location4.SavedLocationData
import com.melralor.gps.coordinates.lite.ui.map.MapFragment

// The case index selects which view model callback receives the value.
class MapActionHandler(val fragment: MapFragment, val caseIndex: Int) : (Any) -> Any {
    /**
     * A value of the wrong type for the case index throws ClassCastException at the cast.
     */
    override fun invoke(p1: Any): Any {
        when (caseIndex) {
            0 -> {
                p1 as String
                fragment.viewModel.loadAddress(p1)
            }
            1 -> {
                p1 as DrawResultWithLocation
                val result = p1.drawResult
                val file = result.inputFile
                val locationData = p1.locationData
                fragment.viewModel.onPhotoReady(file, result.styleId, locationData)
            }
            2 -> {
                p1 as SavedLocationData
                fragment.viewModel.updateSavedLocation(p1)
            }
            else -> {
                p1 as LatLngString
                fragment.viewModel.loadLatLng(p1)
            }
        }
        return Unit
    }
}
