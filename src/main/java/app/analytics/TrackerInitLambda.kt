/*
 * Runs a DeviceInfoCollector for the given tracker on Dispatchers.IO and returns its result to the
 * suspended caller.
 */
package app.analytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TrackerInitLambda(private val tracker: ScreenTracker) {
    suspend operator fun invoke(scope: CoroutineScope): Any =
        withContext(Dispatchers.IO) { DeviceInfoCollector(tracker).invoke(this) }
}
