package app.debounce

import app.navigation.debouncedSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration

/**
 * Counts the running tasks and sets [flag] while any runs; a change of [flag] waits [delay], so a
 * task shorter than that leaves it unchanged.
 */
class Debouncer(
    val scope: CoroutineScope,
    val delay: Duration,
    val flag: MutableStateFlow<Boolean>
) {
    var counter = 0
        private set
    private var job: Job? = null

    val isIdle: Boolean
        get() = counter <= 0

    fun setEnabled(enabled: Boolean) {
        counter += if (enabled) 1 else -1
        job?.cancel()
        job = scope.launch(block = debouncedSet(!isIdle))
    }

    /** Waits until no task runs, at most [timeout]. */
    suspend fun await(timeout: Duration) {
        withTimeoutOrNull(timeout) { flag.first { !it } }
    }
}
