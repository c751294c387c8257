package app.features

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.list.BaseListAdapter
import app.ui.list.BaseViewHolder
import app.ui.recommendations.AppViewHolder
import connection.GpsConnectionGuideItemBinding as FixBinding

/**
 * List adapter whose [kind] selects the holders it creates:
 * 0 = feature items, 1 = AppViewHolder, otherwise location problems.
 * Kind 0 (billing features) waits in FeaturesAdapterOutOfBuild.kt.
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
        else -> ItemViewHolder(
            FixBinding.inflate(inflater, parent, false)
        )
    }
}
