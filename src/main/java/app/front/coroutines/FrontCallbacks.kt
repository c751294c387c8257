/*
 * Adapts an untyped two-argument callback into view model calls for the front fragment. The kind
 * fixed at construction picks the call: an export that takes the photo's file and style id, or a
 * share that takes the location and its params.
 */
package app.front.coroutines

import app.draw.PhotoResult
import app.location4.LocationData2
import app.location4.LocationDataParams
import com.melralor.gps.coordinates.lite.ui.front.FrontFragment

// kind 0 handles a photo result, any other kind a location result with its params
class FrontCallbacks(private val fragment: FrontFragment, private val kind: Int) :
    (Any?, Any?) -> Unit {

    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            0 -> {
                // Arguments carry no types, so callers must pass them in this order; a null or
                // differently typed argument makes the cast throw instead of being skipped.
                val result = p1 as PhotoResult
                val location = p2 as LocationData2
                fragment.viewModel.exportLocation(result.file, result.styleId, location)
            }
            1 -> fragment.viewModel.shareLocation(p1 as LocationData2, p2 as LocationDataParams)
            else -> fragment.viewModel.shareLocation(p1 as LocationData2, p2 as LocationDataParams)
        }
    }
}
