/*
 * Sends a password-reset email for the address. It posts a success message, or an error string
 * together with the failure's cause.
 */
package login

internal suspend fun LoginViewModel.resultMessageCoroutine(email: String) {
    val result = repository.sendResetEmail(email = email)

    result.onSuccess {
        val message = getString(com.quanoria.android.apps.auth.lib.android.R.string.authui__password_reset_email_was_successfully_sent)
        postMessage(message)
    }

    result.onFailure {
        val error = getString(com.quanoria.android.apps.auth.lib.android.R.string.authui__unable_to_send_email)
        postError(error, it)
    }
}
