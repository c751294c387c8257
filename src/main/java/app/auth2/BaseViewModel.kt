/*
 * Subclasses supply the result flow and the login call; the base adds an error helper that passes
 * a message to postError with a null cause, and a launcher on viewModelScope.
 */
package app.auth2

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import login.LoginViewModel

/** The e-mail login view model's base: its result flow and login. */
abstract class BaseViewModel : LoginViewModel() {
    abstract fun getResultFlow(): MutableSharedFlow<Any?>

    abstract fun login(email: String, password: String)

    fun SharedFlow<Pair<String?, Throwable?>>.emitError(message: String) = postError(message, null)

    /**
     * Blocks launched here are cancelled when the view model is cleared, since viewModelScope ends
     * then.
     */
    fun launchInScope(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch(block = block)
}
