/*
 * Routes a one-argument callback by the kind set at construction. Kinds 2 and 1 apply an Int as
 * the color or the text style of every selected text, kind 0 passes a back-press callback to the
 * fragment, and any other kind selects a text by a String key.
 */
package app.styleeditor

import androidx.activity.OnBackPressedCallback
import com.quanoria.android.apps.text.photo.lib.android.ui.editor.StyleEditorFragment

class StyleEditorCallback(val fragment: StyleEditorFragment, val kind: Int) :
    Function1<Any?, Unit> {

    override fun invoke(e: Any?) {
        when (kind) {
            2 -> {
                val color = e as Int
                val drawableView = fragment.drawableView
                // With no selected texts the loop does nothing, but hasChanges is still set, the
                // view still refreshes and the selected index is still cleared.
                drawableView.selectedTexts.forEach { it.color = color }
                drawableView.hasChanges = true
                drawableView.refreshTexts()
                fragment.viewModel.setSelectedIndex(null)
            }
            1 -> {
                val style = e as Int
                val drawableView = fragment.drawableView
                drawableView.selectedTexts.forEach { it.textStyle = style }
                drawableView.hasChanges = true
                drawableView.refreshTexts()
                fragment.viewModel.setSelectedIndex(null)
            }
            0 -> fragment.handleBackPress(e as OnBackPressedCallback)
            else -> {
                val labelId = e as String
                fragment.drawableView.selectTextByKey(labelId)
            }
        }
    }
}
