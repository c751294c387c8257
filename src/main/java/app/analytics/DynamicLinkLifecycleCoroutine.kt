package app.analytics

import android.content.Intent
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Throws ClassCastException unless the store is an AppLifecycleTracker. The block reruns on every
 * STARTED and is cancelled on STOP.
 */
suspend fun dynamicLinkLifecycleCoroutine(lifecycleHolder: SettingsStore, handler: FirebaseAnalyticsTracker) = (lifecycleHolder as AppLifecycleTracker).processLifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
    val tracker = AppLifecycleTracker.instance ?: throw IllegalArgumentException("Required value was null.")
    tracker.getCurrentActivity()?.let { activity ->
        activity.intent?.let { intent ->
            activity.lifecycleScope.launch {
                resolveDynamicLink(handler, intent)
            }
        }
    }
    delay(100L)
    // Refresh failures are only logged.
    handler.refreshAndNotify().exceptionOrNull()?.let { e ->
        Log.d("halo_firebase_lib", e.toString(), e)
    }
}

private suspend fun resolveDynamicLink(handler: FirebaseAnalyticsTracker, intent: Intent) {
    // Any failure to resolve the link is logged and swallowed.
    runCatching {
        val dynamicLinks: FirebaseDynamicLinks = FirebaseDynamicLinks.getInstance()
        val pendingDynamicLinkData = dynamicLinks.getDynamicLink(intent).await()
        val link = pendingDynamicLinkData?.link
        Log.d("halo_firebase_lib", arrayOf<Any?>("Received dynamic link (" + link + ")").joinToString(", "))
    }.exceptionOrNull()?.let { e ->
        Log.d("halo_firebase_lib", e.toString(), e)
    }
}
