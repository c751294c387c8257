/*
 * Creates the saved screen's list rows, with location rows and ad rows in one adapter.
 * getItemViewType maps each item to a number, and onCreateViewHolder turns that number into the
 * matching holder, so the two must keep the same numbering.
 */
package app.quanovo

import android.view.LayoutInflater
import android.view.ViewGroup
import advert.viewer.BillingManager
import androidx.fragment.app.Fragment
import app.ui.list.BaseListAdapter
import app.ui.list.BaseViewHolder
import app.files.AppSettings
import app.location2.BaseLocationData
import app.location2.LocationItem
import app.ui.SavedAdBinding
import app.ui.SavedItemBinding

class SavedAdapterFactory(
    private val fragment: Fragment,
    private val localStorage: AppSettings,
    private val advertViewer: BillingManager,
) : BaseListAdapter() {

    // Returns the view type of the item at position for the purposes of view recycling.
    override fun getItemViewType(position: Int): Int {
        // Each item is cast to LocationItem. BaseLocationData items get type 1, and the
        // LocationItem object itself gets type 0, which becomes an ad row.
        return when (items[position] as LocationItem) {
            is BaseLocationData -> 1
            LocationItem -> 0
        }
    }

    override fun onCreateViewHolder(
        viewType: Int,
        inflater: LayoutInflater,
        parent: ViewGroup
    ): BaseViewHolder {
        return when (viewType) {
            1 -> {
                val binding = SavedItemBinding.inflate(inflater, parent, false)
                SavedItemViewHolder(fragment, localStorage, binding)
            }
            0 -> {
                val binding = SavedAdBinding.inflate(inflater, parent, false)
                SavedAdViewHolder(advertViewer, binding)
            }
            else -> {
                // Any type other than 0 or 1 throws IllegalStateException, since error() always
                // throws.
                error("unknown viewType")
            }
        }
    }
}
