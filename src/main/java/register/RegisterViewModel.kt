package register

import account.Account
import app.navigation.BaseViewModel
import authapi.AuthRepository
import di.ServiceLocator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import validation.Validator

/** The register screen's view model: [stateFlow] holds the registered account once there is one. */
abstract class RegisterViewModel2 : BaseViewModel() {
    abstract fun stateFlow(): StateFlow<Account?>

    abstract fun register(email: String, password: String)
}

class RegisterViewModel : RegisterViewModel2() {
    private val state = MutableStateFlow<Account?>(null)

    override fun stateFlow(): StateFlow<Account?> = state

    /** A bad e-mail or password, or the server's refusal, posts its error; success signs in. */
    override fun register(email: String, password: String) {
        val validator = Validator()
        (validator.validateEmail(email) ?: validator.validatePassword(password))?.let {
            postError(it, null)
            return
        }
        launchWithLoading {
            AuthRepository(1).register(email, password)
                .onSuccess {
                    ServiceLocator.accountRepository().update(it)
                    state.value = it
                }
                .onFailure { postError(getString(com.quanoria.android.apps.auth.lib.android.R.string.auth_error_register), it) }
        }
    }
}
