/*
 * Adds an observer to the activity that launches the destroy action in the given scope on
 * ON_DESTROY. invoke returns as soon as the observer is registered.
 */
package app.settings

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DestroyedObserverCoroutine(val context: FragmentActivity, val storageSettings: StorageSettings) {

    suspend fun invoke(scope: CoroutineScope) {
        context.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                scope.launch {
                    DestroyedActionCoroutine(storageSettings).invoke(this)
                }
            }
        })
    }
}
