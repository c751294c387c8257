package app.preview

import androidx.lifecycle.viewModelScope

/** Runs the settings flow of [PreviewPagerViewModel.settingsStore] through its action. */
internal suspend fun PreviewPagerViewModel.observeSettings() {
    // This suspends in the caller's coroutine until Fa.U_2.h returns.
    Fa.U_2.h(settingsStore.l(viewModelScope), SuspendAction(2, null))
}
