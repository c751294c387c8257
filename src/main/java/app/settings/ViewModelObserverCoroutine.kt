/*
 * Runs the unit action each time the owner reaches STARTED and cancels it when the owner drops
 * below STARTED. invoke suspends until the owner is destroyed.
 */
package app.settings

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

class ViewModelObserverCoroutine(val owner: LifecycleOwner, val unitSettings: UnitSettings) {

    suspend fun invoke(scope: CoroutineScope) {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            UnitActionCoroutine(unitSettings).invoke(this)
        }
    }
}
