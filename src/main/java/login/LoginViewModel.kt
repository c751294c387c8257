package login

import authapi.AuthRepository
import app.navigation.BaseViewModel
import com.quanoria.android.apps.auth.lib.android.ui.login.LoginFragment
import validation.Validator

/** The login screen's view model: its clicks, the e-mail check and the password reset. */
abstract class LoginViewModel : BaseViewModel() {
    abstract val repository: AuthRepository

    suspend fun onClick(id: Int, fragment: LoginFragment) = fragment.loginButtonClickHandler(id)

    /** A malformed e-mail posts its error and gives false. */
    fun isValidEmail(email: String): Boolean =
        Validator().validateEmail(email)?.also { postError(it, null) } == null

    fun onPasswordResetRequested(email: String) = launchWithLoading { resultMessageCoroutine(email) }
}
