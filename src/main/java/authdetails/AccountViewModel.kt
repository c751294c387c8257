/*
 * Exposes the account from saved state as a flow for DetailsViewModel; construction throws when
 * that entry is missing.
 */
package authdetails

import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.flow.MutableStateFlow

class AccountViewModel(savedStateHandle: SavedStateHandle) : DetailsViewModel() {
    private val account: MutableStateFlow<Any> = MutableStateFlow(requireNotNull(savedStateHandle.get<Any>("account")))

    override fun getAccount(): MutableStateFlow<Any> {
        return this.account
    }
}
