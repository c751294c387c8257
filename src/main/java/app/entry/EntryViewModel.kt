package app.entry

import app.navigation.BaseViewModel
import com.quanoria.android.apps.auth.lib.android.ui.entry.EntryFragment

/** The entry screen's view model: its clicks go to EntryClickCoroutine. */
abstract class EntryViewModel : BaseViewModel() {
    abstract suspend fun onClick(id: Int, fragment: EntryFragment)
}

class EntryViewModelImpl : EntryViewModel() {
    override suspend fun onClick(id: Int, fragment: EntryFragment) = EntryClickCoroutine(id, fragment).run()
}
