package app.input

import android.text.InputType
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.dialog.action.InputDialogFragment

/**
 * Shows the text input dialog under [tag] in [fragment]: [message] is the field's hint, [text] its
 * first value. The typed text comes back under "text" with the dialog's result for [tag].
 */
fun showTextInputDialog(
    fragment: Fragment, tag: String, title: String, message: String, text: String?, positiveButton: String
) = InputDialogFragment().apply {
    arguments = bundleOf(
        "title" to title, "hint" to message, "text" to text, "positiveButtonText" to positiveButton,
        "inputType" to InputType.TYPE_CLASS_TEXT, "additionalArgs" to bundleOf()
    )
}.show(fragment.childFragmentManager, fragment.viewLifecycleOwner, tag)
