/*
 * Routes a two-argument callback from the saved-locations fragment to one action, chosen by the id
 * given at construction. Each branch casts both arguments to the types that branch expects, so a
 * mismatched id and argument pair fails with a ClassCastException. Most branches call the
 * fragment's view model, while the item-click branch calls the fragment directly.
 */
package app.quanovo

import android.view.View
import app.draw.PhotoResult
import app.location2.LocationItem
import app.location4.LocationData2
import app.location4.LocationDataParams
import app.location4.SavedLocationData
import androidx.lifecycle.lifecycleScope
import com.melralor.gps.coordinates.lite.ui.saved.SavedFragment
import kotlinx.coroutines.launch

class SavedFragmentCallback(
    private val `$this`: SavedFragment,
    private val `$id`: Int
) : (Any?, Any?) -> Any? {

    override fun invoke(first: Any?, second: Any?): Any? {
        when (`$id`) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val locationDataList = first as List<LocationData2>
                val index = second as Int
                `$this`.viewModel.processLocations(index, locationDataList)
            }
            1 -> {
                val savedLocationData = first as SavedLocationData
                val locationDataParams = second as LocationDataParams
                `$this`.viewModel.updateLocation(savedLocationData, locationDataParams)
            }
            2 -> {
                val view = first as View
                val savedListElement = second as LocationItem
                // The click handler runs in a coroutine tied to the view's lifecycle scope, which
                // is cancelled when the fragment's view is destroyed.
                `$this`.viewLifecycleOwner.lifecycleScope.launch {
                    `$this`.onItemClick(savedListElement, view)
                }
            }
            3 -> {
                val locationData = first as LocationData2
                val params = second as LocationDataParams
                `$this`.viewModel.updateLocation(locationData, params)
            }
            4 -> {
                val locationData = first as LocationData2
                val params = second as LocationDataParams
                `$this`.viewModel.updateLocation(locationData, params)
            }
            else -> {
                // Any id other than 0 to 4 lands here and attaches the photo result's file and
                // style id.
                val result = first as PhotoResult
                val locationData = second as LocationData2
                val viewModel = `$this`.viewModel
                val styleId = result.styleId
                viewModel.attachFile(result.file, styleId, locationData)
            }
        }
        // Returns Unit whichever branch ran.
        return Unit
    }
}
