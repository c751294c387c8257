/*
 * Reads one location from the fragment's reader, converts it with the given mode and passes the
 * result to the callback. When nothing is read, the GPS connection guide is shown instead and the
 * callback is not called.
 */
package app.front.coroutines

import app.location4.LocationMode
import app.locationreader.readLocation
import app.locationreader.toLocationInfo
import com.melralor.gps.coordinates.lite.ui.front.FrontFragment

class LocationLoadCoroutine(
    private val fragment: FrontFragment,
    private val onResult: (Any?) -> Unit,
    private val params: LocationMode
) {
    suspend fun execute() {
        val location = readLocation(fragment.locationReader)
        if (location != null) {
            val result = toLocationInfo(location, params)
            onResult.invoke(result)
        } else {
            fragment.routing.showGpsConnectionGuideDialog()
        }
    }
}
