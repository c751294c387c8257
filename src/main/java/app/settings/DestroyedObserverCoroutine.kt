package app.settings

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

class DestroyedObserverCoroutine(val context: FragmentActivity, val storageSettings: StorageSettings) {

    suspend fun invoke(scope: CoroutineScope) {
        context.repeatOnLifecycle(Lifecycle.State.DESTROYED) {
            DestroyedActionCoroutine(storageSettings).invoke(this)
        }
    }
}
