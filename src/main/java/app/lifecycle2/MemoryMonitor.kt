/*
 * Watches heap usage and notifies LowMemoryListeners when less than 20% of the heap limit is free,
 * at most once per 10 seconds. It observes the given lifecycle owner, and each onStart launches a
 * polling loop in that owner's lifecycleScope. The loop checks once a second for as long as
 * listeners exist and the owner is at least STARTED. checkMemory can also be called directly,
 * sharing the same throttle through lastCheck.
 */
package app.lifecycle2

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

internal class MemoryMonitor(
    private val lifecycleOwner: LifecycleOwner
) : DefaultLifecycleObserver {

    /**
     * Set only when a low-memory notification fires, so it holds the time of the last alert, not
     * of the last check.
     */
    var lastCheck: Instant? = null
    val listeners = newSet<LowMemoryListener>()
    /**
     * Non-null while a polling loop is alive, which blocks launching a second one.
     */
    private var monitorJob: Job? = null

    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    fun checkMemory() {
        val runtime = Runtime.getRuntime()
        val totalMemory = runtime.totalMemory()
        val freeMemory = runtime.freeMemory()
        val maxMemory = runtime.maxMemory()
        // Counts never-allocated heap as free. For example, max 100 MB, total 90 MB and free 5 MB
        // give 15 MB, a ratio of 0.15, which is below the 0.2 threshold.
        val actualFreeMemory = maxMemory - (totalMemory - freeMemory)

        val freePercentage = actualFreeMemory.toDouble() / maxMemory.toDouble()
        val freeThreshold = 0.2
        // Written as a negated comparison, so a NaN ratio also returns here.
        if (!(freePercentage < freeThreshold)) return

        val lastLowMemoryTime = lastCheck
        // The absolute difference makes the 10 second throttle hold whichever way the subtraction
        // runs.
        if (lastLowMemoryTime == null || (lastLowMemoryTime - Clock.System.now()).absoluteValue > 10.seconds) {
            lastCheck = Clock.System.now()
            listeners.forEach { it.onLowMemory() }
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        startMonitoring()
    }

    private fun startMonitoring() {
        if (monitorJob != null) return
        // Listeners added after onStart do not start polling until the next onStart.
        if (listeners.isEmpty()) return

        val newMonitorJob = lifecycleOwner.lifecycleScope.launch {
            delay(1.milliseconds)
            // The loop exits when the last listener is removed or the owner drops below STARTED,
            // as after onStop.
            while (listeners.isNotEmpty() && lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                checkMemory()
                delay(1.seconds)
            }
        }

        // Clearing the reference on completion lets the next onStart launch a fresh loop.
        newMonitorJob.invokeOnCompletion {
            monitorJob = null
        }

        monitorJob = newMonitorJob
    }

    override fun onStop(owner: LifecycleOwner) {}
    override fun onCreate(owner: LifecycleOwner) {}
    override fun onPause(owner: LifecycleOwner) {}
    override fun onResume(owner: LifecycleOwner) {}
    override fun onDestroy(owner: LifecycleOwner) {}
}
