package app.account

import account.Account
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.StateFlow

/**
 * The view model of the account card: the signed-in account and the upload of the saved places.
 */
abstract class AccountViewModel : ViewModel() {
    /** The signed-in account, or null before one is loaded. */
    abstract val account: StateFlow<Account?>

    /** The number of places not uploaded yet. */
    abstract val loadingFlow: StateFlow<Int>

    /** True while an upload runs. */
    abstract val statusFlow: StateFlow<Boolean>

    abstract fun syncAccount()

    abstract fun loadAccount()

    abstract fun onStart()

    abstract fun onStop()
}
