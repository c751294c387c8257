package validation

import android.util.Patterns
import app.lifecycle2.AppLifecycleTracker
import com.quanoria.android.apps.auth.lib.android.R

/** Checks sign-in input; each check returns the message to show, or null when the input is fine. */
class Validator {
    fun validateEmail(email: String): String? =
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) null else message(R.string.auth_error_email)

    fun validatePassword(password: String): String? =
        if (password.length >= 6) null else message(R.string.auth_error_password)

    private fun message(id: Int) = requireNotNull(AppLifecycleTracker.instance).context.getString(id)
}
