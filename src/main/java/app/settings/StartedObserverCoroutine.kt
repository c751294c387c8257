package app.settings

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

class StartedObserverCoroutine(val context: FragmentActivity, val storageSettings: StorageSettings) {

    suspend fun invoke(scope: CoroutineScope) {
        // Starts a new action each time the activity reaches STARTED and cancels it when the
        // activity stops.
        context.repeatOnLifecycle(Lifecycle.State.STARTED) {
            StartedActionCoroutine(storageSettings).invoke(this)
        }
    }
}

/** The work done while the activity is started: finding a watch to offer the app to. */
typealias StartedActionCoroutine = LocalStorageCoroutine
