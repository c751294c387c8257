/*
 * Wraps a fragment as a no-argument callback that calls refreshPreview when invoked; action 0 and
 * every other action value reach that same call.
 */
package app.camera

import com.quanoria.android.apps.text.photo.lib.android.ui.preview.StylePreviewFragment

class StylePreviewRefreshAction(private val fragment: StylePreviewFragment, private val action: Int = 0):
    () -> Unit {
    override fun invoke() {
        when (action) {
            0 -> {
                fragment.refreshPreview()
            }
            else -> {
                fragment.refreshPreview()
            }
        }
    }
}
