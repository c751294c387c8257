package app.features

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.list.BaseListAdapter
import app.ui.list.BaseViewHolder
import connection.GpsConnectionGuideItemBinding as FixBinding

/**
 * List adapter whose [kind] selects the holders it creates:
 * 0 = feature items, 1 = AppViewHolder, otherwise location problems.
 * Kinds 0 and 1 (billing features, recommended apps) wait in FeaturesAdapterOutOfBuild.kt.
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
        else -> ItemViewHolder(
            FixBinding.inflate(inflater, parent, false)
        )
    }
}
