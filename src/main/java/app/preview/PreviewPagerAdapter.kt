/*
 * Feeds the preview pager with one PreviewPageFragment per PreviewData item.
 */
package app.preview

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.data.PreviewData

class PreviewPagerAdapter(
    fragment: Fragment,
    val previewDataList: List<PreviewData>
) : FragmentStateAdapter(
    fragment.childFragmentManager,
    fragment.viewLifecycleOwner.lifecycle
) {

    override fun getItemCount(): Int =
        previewDataList.size

    override fun createFragment(position: Int): Fragment {

        return PreviewPageFragment().apply {
            val previewData = previewDataList[position]

            // bundleOf accepts only types a Bundle can hold, so PreviewData must be Parcelable or
            // Serializable.
            arguments = bundleOf(
                "previewData" to previewData
            )
        }
    }
}
