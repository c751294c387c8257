/*
 * Installs a new pager adapter on the preview fragment only when the page list differs from the
 * one already shown.
 */
package app.preview

import com.quanoria.android.apps.photo.explorer.lib.android.ui.PreviewFragment
import app.data.PreviewData

class PreviewAdapterUpdate(
    val previewList: List<PreviewData>,
    val fragment: PreviewFragment
) {

    fun run() {

        val oldAdapter =
            fragment.binding.viewPager.adapter
                as? PreviewPagerAdapter

        // The list comparison uses equals, so a list with equal items keeps the current adapter
        // and its pages; a missing adapter compares as null and always leads to a new one.
        if (oldAdapter?.previewDataList != previewList) {

            val newAdapter =
                PreviewPagerAdapter(
                    fragment,
                    previewList
                )

            fragment.binding.viewPager.adapter =
                newAdapter
        }
    }
}
