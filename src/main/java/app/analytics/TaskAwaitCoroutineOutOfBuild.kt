package app.analytics

import androidx.fragment.app.FragmentActivity
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

// The other pieces of TaskAwaitCoroutine.kt: nothing calls them, and their LocationRepository,
// LoadResult and AnalyticsHelper are not in the tree.

/**
 * The second value is always true; a failed load comes back as a FailedResult with the current
 * status code instead of throwing.
 */
suspend fun awaitLocationResult(locationRepository: LocationRepository): Pair<LoadResult, Boolean> {
    return try {
        Pair(locationRepository.load(forceUpdate = true), true)
    } catch (e: Throwable) {
        Pair(FailedResult(locationRepository.statusSource().currentCode(), e), true)
    }
}

suspend fun awaitAnalyticsHelper(analyticsHelper: AnalyticsHelper, activity: FragmentActivity) {
    return suspendCancellableCoroutine<Unit> { continuation ->
        val registered = analyticsHelper.addListener(ResumeListener(continuation, 1))
        if (registered) analyticsHelper.show(activity, true)
        // Nothing to wait for when the listener was not registered
        else if (continuation.isActive) continuation.resume(Unit)
        return@suspendCancellableCoroutine
    }
}
