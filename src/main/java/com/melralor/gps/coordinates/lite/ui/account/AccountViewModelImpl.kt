/*
 * Keeps the account screen's state in flows and refreshes it when the underlying data changes.
 * Between onStart and onStop the view model is registered as a DataListener on the DataManager.
 * Each data change reloads the account by launching AccountStateCollector in viewModelScope. Sync
 * requests go to the SyncController's upload scheduling.
 */
package com.melralor.gps.coordinates.lite.ui.account

import app.account.AccountStateCollector
import account.AccountRepository
import app.account.AccountViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import data.DataListener
import sync.DataManager
import sync.SyncController

@HiltViewModel
class AccountViewModelImpl @Inject constructor(
    val dataManager: DataManager,
    private val syncHelper: SyncController,
    settings: AccountRepository
) : AccountViewModel(), DataListener {

    val loadingState = MutableStateFlow(0)
    /**
     * Seeded from the repository's current account when the view model is built.
     */
    private val accountState = MutableStateFlow(settings.currentAccount)

    override val loadingFlow get() = loadingState
    override val account get() = accountState
    override val statusFlow get() = dataManager.statusState

    override fun syncAccount() = syncHelper.scheduleUpload()

    override fun loadAccount() {
        viewModelScope.launch(block = AccountStateCollector(this))
    }

    override fun onStart() = dataManager.addListener(this)

    override fun onDataChanged() = loadAccount()

    override fun onStop() = dataManager.removeListener(this)
}
