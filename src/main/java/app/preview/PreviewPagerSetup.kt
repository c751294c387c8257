/*
 * Links the pager to the view model so that each page change selects the preview at that position.
 */
package app.preview

import com.quanoria.android.apps.photo.explorer.lib.android.ui.PreviewFragment
import extensions.currentPageChanges

class PreviewPagerSetup(
    val fragment: PreviewFragment
) {

    suspend fun run() {

        // Every position from the flow goes to selectPreview, which ignores positions outside the
        // loaded list.
        fragment.collectFlow(
            fragment
                .binding
                .viewPager
                .currentPageChanges()
        ) { position ->
            fragment.viewModel.selectPreview(position)
        }
    }
}
