/*
 * Implements Analytics2 with no backend: logging, property, listener and screen calls do nothing,
 * lookups give null or an empty set, and isEnabled reports false.
 */
package app.analytics

import android.content.Intent
import androidx.lifecycle.LifecycleOwner

class StubFirebaseBridge : Analytics2 {
    /**
     * The status is the four-letter text "null", not a null reference.
     */
    override val status: String = "null"
    override val userId: String? = null
    override fun getKeys(): Set<String> = emptySet()
    /**
     * The action argument is ignored, so callers always get a blank Intent with no action.
     */
    override fun createIntent(action: String?): Intent {
        return Intent()
    }

    override fun isEnabled(): Boolean = false
    override fun logEvent(eventName: String?, params: Map<String, Any?>) {
    }

    override fun logError(e: Throwable, additionalData: Map<String, Any?>) {
    }

    override fun setUserProperty(key: String, value: Any?) {
    }

    override fun setUserDataProvider(userDataProvider: PurchaseSource) {
    }

    override fun addRemoteConfigListener(onRemoteConfigChangeListener: RemoteConfigListener) {
    }

    override fun removeRemoteConfigListener(onRemoteConfigChangeListener: RemoteConfigListener) {
    }

    override fun getString(key: String): String? = null
    /**
     * Never succeeds: each call returns a failed Result holding a NotImplementedError.
     */
    override suspend fun unsupported(ex: Throwable?): Result<Unit> {
        return Result.failure(NotImplementedError())
    }

    override fun trackScreen(screenName: String, lifecycleOwner: LifecycleOwner) {
    }

}
