package app.features

// The part of FeaturesAdapter that is not in the build: kind 1 (recommended apps), whose holder is
// not in the build yet. It joins FeaturesAdapter (FeaturesAdapter.kt) as that screen comes in.

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.list.BaseListAdapter
import app.ui.list.BaseViewHolder
import app.ui.recommendations.AppViewHolder

/**
 * List adapter whose [kind] selects the holders it creates:
 * 0 = feature items, 1 = [AppViewHolder], otherwise location problems.
 */
class FeaturesAdapter(private val kind: Int) : BaseListAdapter() {
    /**
     * For kinds other than 0, viewType is not consulted.
     */
    override fun onCreateViewHolder(
        viewType: Int,
        inflater: LayoutInflater,
        parent: ViewGroup
    ): BaseViewHolder = when (kind) {
        // Kind 1 inflates a layout by raw resource id into AppViewHolder.
        1 -> {
            val view = inflater.inflate(2131558588, parent, false)
            AppViewHolder(view!!)
        }
    }
}
