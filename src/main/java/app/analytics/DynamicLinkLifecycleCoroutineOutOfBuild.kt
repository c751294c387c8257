package app.analytics

import android.content.Intent
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

// The dynamic-link part of dynamicLinkLifecycleCoroutine (Firebase Dynamic Links is a discontinued
// service, not served): on each start it resolved the current activity's intent as a link.
internal fun resolveCurrentDynamicLink(handler: FirebaseAnalyticsTracker) {
    val tracker = AppLifecycleTracker.instance ?: throw IllegalArgumentException("Required value was null.")
    tracker.getCurrentActivity()?.let { activity ->
        activity.intent?.let { intent ->
            activity.lifecycleScope.launch {
                resolveDynamicLink(handler, intent)
            }
        }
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
