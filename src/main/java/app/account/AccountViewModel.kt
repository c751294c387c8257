package app.account

import account.Account
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.StateFlow

/**
 * The view model of the account card: the signed-in account.
 */
abstract class AccountViewModel : ViewModel() {
    /** The signed-in account, or null before one is loaded. */
    abstract val account: StateFlow<Account?>
}
