/*
 * Routes a two-argument callback by the kind fixed at construction. Kind 2 adds a text built from
 * a String key to the drawable view, kind 1 refreshes the view model on a positive dialog action,
 * and kind 0 saves the view's texts or navigates up. Any other kind does nothing, and the second
 * argument is not read.
 */
package app.styleeditor

import com.quanoria.android.apps.text.photo.lib.android.ui.editor.StyleEditorFragment
import app.dialog.action.DialogAction
import app.dialog.action.NegativeAction
import app.dialog.action.PositiveAction
import app.ui.util.MiscHelpers
import app.support.CursorUtils

class StyleEditorActionHandler(val fragment: StyleEditorFragment, val kind: Int) :
    Function2<Any?, Any?, Unit> {

    override fun invoke(action: Any?, result: Any?) {
        when (kind) {
            2 -> {
                // With a null key no text is added, and the fragment shows an info message
                // instead.
                val key = action as String?
                if (key != null) {
                    val impl = fragment.drawableView
                    // The style comes from the key, and the map links each current drawable text
                    // key to its text; with duplicate keys the last entry wins.
                    impl.addText(
                        fragment.viewModel.createTextStyle(key),
                        fragment.viewModel.drawableTextState.value.associate { it.key to it.text }
                    )
                } else {
                    MiscHelpers.showInfoMessageFragment(
                        fragment,
                        MiscHelpers.getStringFromFragment(2132017963, fragment)
                    )
                }
            }
            1 -> {
                // The cast throws ClassCastException when the argument is not a DialogAction, and
                // the same holds for kind 0.
                val action = action as DialogAction
                // Any action other than PositiveAction leaves the view model untouched.
                if (action == PositiveAction) {
                    fragment.viewModel.refresh()
                }
            }
            0 -> {
                val action = action as DialogAction
                // Only PositiveAction saves the view's texts and only NegativeAction navigates up.
                // Other actions are ignored.
                when (action) {
                    PositiveAction -> {
                        fragment.viewModel.updateDrawableTexts(fragment.drawableView.getTexts())
                    }
                    NegativeAction -> {
                        CursorUtils.findNavControllerOrNull(fragment)?.navigateUp()
                    }
                    else -> {}
                }
            }
        }
    }
}
