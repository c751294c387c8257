package app.analytics

import androidx.fragment.app.FragmentActivity
import kotlin.coroutines.Continuation

suspend fun ensurePlayServicesOf(firebaseAnalyticsTracker: FirebaseAnalyticsTracker, activity: FragmentActivity) = firebaseAnalyticsTracker.ensurePlayServices(activity)

/**
 * The pending result of an app start action: case 0 asks the user to make Play services available.
 * The continuation is the suspend block's own and stays unused.
 */
class TaskAwaitCoroutine(
    val tracker: FirebaseAnalyticsTracker,
    val activity: FragmentActivity,
    val continuation: Continuation<Unit>?,
    val caseId: Int
) : suspend () -> Unit {
    override suspend fun invoke() = ensurePlayServicesOf(tracker, activity)
}
