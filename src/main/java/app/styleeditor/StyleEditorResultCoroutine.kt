/*
 * Shows the tutorial, and if the returned Result is a failure, shows an error message that carries
 * the throwable.
 */
package app.styleeditor

import com.quanoria.android.apps.text.photo.lib.android.ui.editor.StyleEditorFragment
import app.ui.util.MiscHelpers

suspend fun styleEditorResult(fragment: StyleEditorFragment) {
    fragment.showTutorial().onFailure {
        MiscHelpers.showErrorMessageFragment(fragment, MiscHelpers.getStringFromFragment(2132017634, fragment), it)
    }
}
