/*
 * Subclasses supply the account flow; clicks delegate to handleDetailsClick, and deletion runs
 * performDeleteAccount through launch.
 */
package authdetails

import androidx.lifecycle.viewModelScope
import app.navigation.BaseViewModel
import com.quanoria.android.apps.auth.lib.android.ui.details.DetailsFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** The details screen's view model: the shown account, its clicks and the account deletion. */
abstract class DetailsViewModel : BaseViewModel() {
    abstract fun getAccount(): MutableStateFlow<Any>

    suspend fun onClick(id: Int, fragment: DetailsFragment) = handleDetailsClick(id, fragment)

    /**
     * Returns the Job, so callers may cancel the deletion.
     */
    fun deleteAccount(fragment: DetailsFragment) = launch { performDeleteAccount(fragment) }

    /**
     * Coroutines started here are cancelled when the view model is cleared.
     */
    fun launch(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch(block = block)
}
