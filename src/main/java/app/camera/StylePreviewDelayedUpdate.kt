package app.camera

import com.quanoria.android.apps.text.photo.lib.android.ui.preview.StylePreviewFragment
import kotlinx.coroutines.delay

suspend fun stylePreviewDelayedUpdate(fragment: StylePreviewFragment) {
    // Yields briefly so the pager jump runs in a later dispatch, not inside the caller.
    delay(1)
    with(fragment.binding) {
        pager.b(fragment.viewModel.currentPosition.value, false)
        // The name follows the pager's item after the jump. An index out of range clears the text.
        styleNameText.setText(fragment.viewModel.styles.value.getOrNull(fragment.binding.pager.currentItem)?.name)
    }
}
