package app.analytics

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.lifecycle2.AppLifecycleTracker
import kotlinx.coroutines.delay

/**
 * Refreshes the remote config each time the app comes to the foreground: the block reruns on every
 * STARTED and is cancelled on STOP. (The dynamic-link part waits in
 * DynamicLinkLifecycleCoroutineOutOfBuild.kt: Firebase Dynamic Links is a discontinued service.)
 */
suspend fun dynamicLinkLifecycleCoroutine(lifecycleHolder: AppLifecycleTracker, handler: FirebaseAnalyticsTracker) = lifecycleHolder.processLifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
    delay(100L)
    // Refresh failures are only logged.
    handler.refreshAndNotify().exceptionOrNull()?.let { e ->
        Log.d("halo_firebase_lib", e.toString(), e)
    }
}
