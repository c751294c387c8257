package login

import account.SignInMethod
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.dialog.action.InputDialogFragment
import app.ui.util.showErrorMessage
import com.quanoria.android.apps.auth.lib.android.R

internal fun Fragment.getStringFromFragment(id: Int): String = app.ui.util.getStringFromFragment(id, this)

internal fun Fragment.showErrorMessageFragment(title: String, e: Throwable) = showErrorMessage(title, e)

internal fun EditText.getString(): String = text.toString()

/** The message shown when signing in with [method] fails. */
internal fun Fragment.errorTitle(method: SignInMethod): String = getStringFromFragment(
    when (method) {
        is SignInMethod.Password -> R.string.meta_not_auth
        SignInMethod.Credential -> R.string.auth_error_google
        SignInMethod.Web -> R.string.auth_error_facebook
    }
)

/**
 * Shows the text input dialog (kind [dialogId], 32) under [tag] in [fragment]: [message] is the
 * field's hint, [text] its first value; [args] come back with the result.
 */
internal fun showDialog(
    dialogId: Int, args: Bundle, tag: String, fragment: Fragment,
    title: String, message: String, text: String, okText: String
) = InputDialogFragment().apply {
    arguments = bundleOf(
        "title" to title, "hint" to message, "text" to text, "positiveButtonText" to okText,
        "inputType" to (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
        "additionalArgs" to args
    )
}.show(fragment.childFragmentManager, fragment.viewLifecycleOwner, tag)
