/*
 * Applies a list command to the fragment's map manager: it shows the list, sets the locations and
 * the selection, then redraws the map.
 */
package app.map.handlers

import app.location4.LocationData2
import com.melralor.gps.coordinates.lite.ui.map.MapFragment

internal class LocationListCoroutine(
    private val fragment: MapFragment
) {
    suspend operator fun invoke(command: Pair<List<LocationData2>, LocationData2?>?) {
        // A null command returns early and leaves the map unchanged.
        command ?: return
        val mapManager = fragment.mapManager.apply {
            isListVisible = true
            locationList = command.first
            selectedLocation = command.second
        }
        mapManager.redraw()
    }
}
