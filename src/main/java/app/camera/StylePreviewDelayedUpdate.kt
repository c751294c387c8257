/*
 * After a 1 ms suspension, jumps the pager without animation to the view model's position and
 * shows that item's name, or null when out of range.
 */
package app.camera

import com.quanoria.android.apps.text.photo.lib.android.ui.preview.StylePreviewFragment
import kotlinx.coroutines.delay

suspend fun stylePreviewDelayedUpdate(fragment: StylePreviewFragment) {
    delay(1)
    with(fragment.getBinding()) {
        stylePager.setCurrentItem(fragment.viewModel.currentPositionState.value, false)
        styleNameText.setText(fragment.viewModel.itemsState.value.getOrNull(stylePager.currentItem)?.name)
    }
}
