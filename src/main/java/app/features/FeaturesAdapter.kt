/*
 * Creates row holders for one of three list kinds, fixed at construction. For kind 0 it also
 * derives each row's view type from the item's class. getItemViewType and onCreateViewHolder must
 * agree on these numbers: an ActionItem yields view type 1, which builds an ItemBinding holder,
 * and a StatusItem yields 0, which builds a HeaderBinding holder.
 */
package app.features

import android.view.LayoutInflater
import android.view.ViewGroup
import app.features.model.ActionItem
import app.features.model.ListItem
import app.features.model.StatusItem
import app.location.ui.HeaderBinding
import app.location.ui.ItemBinding
import app.ui.list.BaseListAdapter
import app.ui.list.BaseViewHolder
import app.ui.recommendations.AppViewHolder
import connection.GpsConnectionGuideItemBinding as FixBinding

/**
 * List adapter whose [kind] selects the holders it creates:
 * 0 = feature items, 1 = AppViewHolder, otherwise location problems.
 */
class FeaturesAdapter(private val kind: Int) : BaseListAdapter() {
    override fun getItemViewType(position: Int): Int {
        return when (kind) {
            // The when over ListItem has no else, so it must cover every ListItem subtype; an item
            // that is not a ListItem throws ClassCastException.
            0 -> when (items[position] as ListItem) {
                is ActionItem -> 1
                is StatusItem -> 0
            }
            else -> super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(
        viewType: Int,
        inflater: LayoutInflater,
        parent: ViewGroup
    ): BaseViewHolder = when (kind) {
        0 -> when (viewType) {
            // Adapter view type 1 builds a holder whose own kind tag is 0, and view type 0 builds
            // kind 1, so the numbers differ between the two classes.
            1 -> ItemViewHolder(
                binding = ItemBinding.inflate(inflater, parent, false)
            )
            0 -> ItemViewHolder(
                binding = HeaderBinding.inflate(inflater, parent, false)
            )
            else -> error("unknown viewType $viewType")
        }
        1 -> {
            val view = inflater.inflate(2131558588, parent, false)
            AppViewHolder(view!!)
        }
        else -> ItemViewHolder(
            FixBinding.inflate(inflater, parent, false)
        )
    }
}
