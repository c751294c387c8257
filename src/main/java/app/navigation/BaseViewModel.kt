/*
 * Base view model that exposes one-off events and screen states as read-only flows for a fragment
 * to collect. Errors, messages, dialogs and navigation intents are pushed into shared flows
 * through `postValue`, which emits on `viewModelScope`. Loading work runs through
 * `launchWithLoading`, which switches the debouncer on and off around the block. The open hooks
 * (`onShow`, `onHide`, `onReady`, `onIdle`, `onRestoreState`) are called by the hosting fragment
 * or by `init`.
 */
package app.navigation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.debounce.Debouncer
import app.lifecycle2.AppLifecycleTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

@Suppress("unused")
abstract class BaseViewModel : ViewModel() {

    private val refreshingState = MutableStateFlow(false)
    private val enabledState = MutableStateFlow(false)

    /**
     * These shared flows are built with no replay, so a value emitted while no collector is active
     * is dropped.
     */
    val errorEvents = MutableSharedFlow<Pair<String?, Throwable?>>()
    val messageEvents = MutableSharedFlow<String?>()
    val dialogEvents = MutableSharedFlow<DialogFragment>()
    val navigationEvents = MutableSharedFlow<Intent>()

    // states
    val isShown = MutableStateFlow(false)

    // flows
    val isShownFlow = isShown.asStateFlow()
    val refreshingFlow = refreshingState.asStateFlow()
    val enabledFlow = enabledState.asStateFlow()
    val errorFlow = errorEvents.asSharedFlow()
    val messageFlow = messageEvents.asSharedFlow()
    val dialogFlow = dialogEvents.asSharedFlow()
    val navigationFlow = navigationEvents.asSharedFlow()

    val debouncer = Debouncer(
        scope = viewModelScope,
        delay = 200L.milliseconds,
        flag = enabledState
    )

    init {
        // `delay(1)` suspends the coroutine, so `onReady` runs only after the constructor chain,
        // including subclass initializers, has finished.
        viewModelScope.launch {
            delay(1)
            onReady()
        }
    }

    private fun getAppContext(): Context {
        // Throws `IllegalArgumentException` if the tracker has no instance yet.
        return requireNotNull(AppLifecycleTracker.instance).context
    }

    fun getString(id: Int) : String {
        return getAppContext().getString(id)
    }

    fun launchWithLoading(block: suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch {
            // The flag is cleared only when `block` returns normally.
            debouncer.setEnabled(true)
            block()
            debouncer.setEnabled(false)
        }
    }

    /**
     * Emitting from a launched coroutine lets non-suspending callers post events. Each call starts
     * its own coroutine, so emission order is not guaranteed.
     */
    fun <T: Any?> MutableSharedFlow<T>.postValue(value: T) {
        viewModelScope.launch {
            emit(value)
        }
    }

    fun <T> emit(flow: MutableSharedFlow<T>, value: T) = flow.postValue(value)

    open fun onShow() {
    }

    open fun onHide() {
    }

    open fun onReady() {
    }

    open fun onIdle() {
    }

    open fun onLoad() {

    }

    open fun onRestoreState(arguments: Bundle) {

    }

    override fun onCleared() {
        onLoad()
    }

    fun onNavigationIntent(intent: Intent) {
        navigationEvents.postValue(intent)
    }

    fun postError(message: String?, error: Throwable?) {
        errorEvents.postValue(Pair(message, error))
    }

    fun postMessage(message: String?) {
        messageEvents.postValue(message)
    }
}
