package app.account

import com.melralor.gps.coordinates.lite.ui.account.AccountViewModelImpl
import kotlinx.coroutines.CoroutineScope

class AccountStateCollector(val viewModel: AccountViewModelImpl) : suspend (CoroutineScope) -> Unit {
    // Loads the current state and publishes it to the view model's flow.
    override suspend fun invoke(scope: CoroutineScope) {
        // Each call loads the state once and emits it once. The emit may suspend until the flow
        // accepts the value.
        viewModel.loadingState.emit(viewModel.dataManager.loadState())
    }
}
