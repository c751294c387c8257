/*
 * Sends one untyped callback value to a view model action chosen by kind: 0 imports, 1 sorts, 2
 * deletes, and any other number attaches a file. Each branch casts p1, so the value must match its
 * kind.
 */
package app.quanovo

import app.location4.DrawResultWithLocation
import app.location4.SavedLocationData
import app.location4.SavedLocationDataCompat
import app.location4.SortType
import com.melralor.gps.coordinates.lite.ui.saved.SavedFragment

class SavedCallback(
    private val fragment: SavedFragment,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> fragment.viewModel.importLocations(p1 as List<SavedLocationDataCompat>)
            1 -> fragment.viewModel.setSortType(p1 as SortType)
            2 -> fragment.viewModel.deleteItem(p1 as SavedLocationData)
            else -> {
                // For example, kind 3 takes a DrawResultWithLocation and hands its input file,
                // style id and location data to attachFile.
                val result = p1 as DrawResultWithLocation
                fragment.viewModel.attachFile(
                    result.drawResult.inputFile,
                    result.drawResult.styleId,
                    result.locationData
                )
            }
        }
    }
}
