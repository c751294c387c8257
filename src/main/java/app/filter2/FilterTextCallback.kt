package app.filter2

import com.quanoria.android.apps.gps.filter.lib.android.ui.filter.FilterFragment
import model.ElevationTileHolder

class FilterTextCallback(
    val fragment: FilterFragment,
    val kind: Int
) : (Any?) -> Unit {
    /**
     * p1 must be an ElevationTileHolder or the cast throws. kind 0 fills fromText, and any other
     * kind fills toText.
     */
    override fun invoke(p1: Any?) {
        val date = p1 as ElevationTileHolder
        when (kind) {
            0 -> {
                fragment.getBinding().fromText.setText(date.toString())
                return
            }
            else -> {
                fragment.getBinding().toText.setText(date.toString())
                return
            }
        }
    }
}
