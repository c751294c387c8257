package login

internal suspend fun LoginView.resultMessageCoroutine(email: String) {
    val result = repository.sendResetEmail(email = email)

    // Exactly one branch runs: a success message, or the error with its cause.
    result.onSuccess {
        val message = context.getString(com.quanoria.android.apps.auth.lib.R.string.authui__password_reset_email_was_successfully_sent)
        showMessage(message)
    }

    result.onFailure {
        val error = context.getString(com.quanoria.android.apps.auth.lib.R.string.authui__unable_to_send_email)
        showError(error, it)
    }
}
