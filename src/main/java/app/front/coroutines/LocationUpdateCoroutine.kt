/*
 * Opens a fixed navigation destination with the given location placed in the arguments bundle
 * under the key "location", which the receiving screen must read by the same key.
 */
package app.front.coroutines

import androidx.core.os.bundleOf
import app.location.LocationData
import com.melralor.gps.coordinates.lite.ui.front.FrontFragment

class LocationUpdateCoroutine(private val fragment: FrontFragment) {
    fun execute(location: LocationData) {
        // navigation target for the selected location
        fragment.routing.navigate(2131362451, bundleOf("location" to location))
    }
}
