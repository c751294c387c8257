package pager

import androidx.viewpager2.widget.ViewPager2
import com.quanoria.android.apps.text.photo.lib.android.ui.preview.StylePreviewFragment

/** Shows the name of the style the pager turns to. */
class PagerChangeListener(val fragment: StylePreviewFragment) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        fragment.getBinding().styleNameText.text = fragment.viewModel.itemsState.value.getOrNull(position)?.name
    }
}
