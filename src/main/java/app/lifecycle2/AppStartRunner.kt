/*
 * Runs the registered app-start listeners against one activity, in the order StartupComparator
 * gives. Each listener returns one of three results. DisplayingData runs its task and ends the
 * loop. DisplayingDataWithPendingResult suspends on its task and then lets only
 * ActivityStartListener entries run. Idle moves on to the next listener.
 */
package app.lifecycle2

import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import java.lang.ref.WeakReference

internal suspend fun AppLifecycleTracker.runAppStart(activity: FragmentActivity) {
    var isPending = false
    appStartActivity = WeakReference(activity)

    // Copies the list under its lock, so listeners that suspend cannot be affected by changes to
    // appStartListeners while the loop runs.
    for (startup in synchronized(appStartListenersLock) { appStartListeners.toList() }
        .sortedWith(StartupComparator())) {
        val appStartListener = startup.first
        val startType = startup.second

        // This is checked before every listener, so a cancellation during an earlier suspended
        // start stops the rest.
        if (cancelledActivities.items.isNotEmpty()) {
            Log.d(
                "halo_lifecycle_lib",
                "Not calling app start cause its cancelled by lifecycles - " + cancelledActivities.items
            )
            break
        }

        if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            Log.d("halo_lifecycle_lib", "Not calling app start cause activity is destroyed")
            break
        }

        // Once a result is pending, only activity start listeners are still run
        if (startType !is ActivityStartListener && isPending) continue

        val appStartResult = appStartListener.start(activity)
        Log.d("halo_lifecycle_lib", "Running app start $appStartListener with result $appStartResult")

        when (appStartResult) {
            is DisplayingDataWithPendingResult -> {
                // Example: with the order [A pending, B plain, C ActivityStartListener], A runs, B
                // is skipped and C still runs.
                isPending = true
                // The task suspends, so the next listener waits for it to finish.
                appStartResult.task()
            }
            is DisplayingData -> {
                appStartResult.task()
                break
            }
            Idle -> {}
        }
    }
}
