package app.analytics

import android.content.Intent
import androidx.lifecycle.LifecycleOwner

/** What the app reports to analytics and crash reporting, and reads from remote config. */
interface AnalyticsTracker {
    val firebaseId: String
    fun addRemoteConfigListener(listener: RemoteConfigListener)
    fun removeRemoteConfigListener(listener: RemoteConfigListener)
    fun addUserDataProvider(userDataProvider: PurchaseSource)
    fun logScreen(screenName: String, lifecycleOwner: LifecycleOwner)
    fun createFeedbackIntent(screenName: String): Intent
    fun getRemoteConfigKeys(): Set<String>
    fun getRemoteConfigString(key: String): String?
    fun getRemoteConfigId(): String
    fun logEvent(name: String, params: Map<String, String> = emptyMap())
    fun isCrashlyticsEnabled(): Boolean
    fun recordException(e: Throwable, additionalData: Map<String, String> = emptyMap())
    suspend fun recordExceptionSuspend(e: Throwable): Result<Unit>
    fun setUserProperty(key: String, value: Any?)
}

typealias Analytics2 = AnalyticsTracker

/** Told when remote config values were fetched and activated. */
fun interface RemoteConfigListener {
    fun onRemoteConfigChanged()
}

/** Adds its own values to a diagnostic report. */
fun interface PurchaseSource {
    suspend fun collectDebugInfo(): Map<String, Any?>
}

/** The app's analytics, served by [FirebaseAnalyticsTracker]. */
object Analytics {
    val instance: AnalyticsTracker by lazy { FirebaseAnalyticsTracker() }
    val tracker: AnalyticsTracker get() = instance

    fun setProperty(key: String, value: Any?) = instance.setUserProperty(key, value)
    fun logEvent(name: String, params: Map<String, String> = emptyMap()) = instance.logEvent(name, params)
    fun report(name: String) = logEvent(name)
    fun trackScreen(key: String, owner: LifecycleOwner) = instance.logScreen(key, owner)
}
