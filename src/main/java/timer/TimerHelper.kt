package timer

import app.lifecycle2.newSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.time.Duration.Companion.seconds

/** Receives the shared timer's tick. */
interface TimerListener {
    fun onTick()
}

/**
 * One timer for the screens that show a fix's age: its listeners, and the job that ticks them
 * while there are any.
 */
@Singleton
class TimerHelper @Inject constructor() {
    val listeners: MutableSet<TimerListener> = newSet()
    var job: Job? = null
    val scope = CoroutineScope(Dispatchers.Main)
}

/** Ticks every listener once a second until its job is cancelled. */
class TimerCoroutine(private val helper: TimerHelper) {
    suspend fun execute() {
        while (helper.scope.isActive) {
            helper.listeners.forEach { it.onTick() }
            delay(1.seconds)
        }
    }
}
