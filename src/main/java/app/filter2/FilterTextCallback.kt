package app.filter2

import com.quanoria.android.apps.gps.filter.lib.android.ui.filter.FilterFragment
import kotlinx.datetime.LocalDate

class FilterTextCallback(
    val fragment: FilterFragment,
    val kind: Int
) : (Any?) -> Unit {
    /**
     * p1 must be a LocalDate or the cast throws. kind 0 fills the from button, and any other
     * kind the to button.
     */
    override fun invoke(p1: Any?) {
        val date = p1 as LocalDate
        when (kind) {
            0 -> {
                fragment.requireBinding().btnFrom.setText(date.toString())
                return
            }
            else -> {
                fragment.requireBinding().btnTo.setText(date.toString())
                return
            }
        }
    }
}
