package app.analytics

import android.content.Context
import app.lifecycle2.AppLifecycleTracker
import com.google.firebase.crashlytics.FirebaseCrashlytics

/** The screens, events and user properties of this run, sent with a reported exception. */
class ScreenTracker {
    val context: Context
        get() = requireNotNull(AppLifecycleTracker.instance).context
    val screenHistory = mutableListOf<String>()
    val loggedEvents = mutableListOf<String>()
    private val userProperties = mutableMapOf<String, String>()

    fun recordUserProperty(key: String, value: String) {
        userProperties[key] = value
    }

    /** Reports [e] to Crashlytics with this run's history and what each provider adds. */
    suspend fun log(e: Throwable, providers: Set<PurchaseSource>): Result<Unit> = runCatching {
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setCustomKey("screens", screenHistory.joinToString(">"))
        crashlytics.setCustomKey("events", loggedEvents.joinToString(">"))
        userProperties.forEach { (key, value) -> crashlytics.setCustomKey(key, value) }
        providers.forEach { provider ->
            provider.collectDebugInfo().forEach { (key, value) -> crashlytics.setCustomKey(key, value.toString()) }
        }
        crashlytics.recordException(e)
    }
}
