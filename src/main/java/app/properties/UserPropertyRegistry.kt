package app.properties

import android.content.SharedPreferences
import app.ads.AdsUtils
import app.lifecycle2.AppLifecycleTracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import com.google.firebase.Firebase

/**
 * User properties kept in the analytics preferences as "UPM_<key>" and sent to Firebase Analytics
 * as "M<key>" (the settings part of ads/client/BillingManager.kt's merged class).
 */
class UserPropertyRegistry {
    private val preferences: SharedPreferences =
        AdsUtils.getSharedPrefs(requireNotNull(AppLifecycleTracker.instance).context)

    /** The keys that were sent last time. */
    private var sentKeys: Set<String> = preferences.getStringSet("sendKeys", null) ?: emptySet()

    /** Every key that has a stored value. */
    val storedKeys: MutableSet<String> = (preferences.getStringSet("storedKeys", null) ?: emptySet()).toMutableSet()

    /** The keys to send as user properties. */
    var config: Set<String> = storedKeys.toSet()

    fun setProperty(key: String, value: String) {
        storedKeys.add(key)
        preferences.edit().putString(getPreferencePathKey(key), value).putStringSet("storedKeys", storedKeys.toSet()).apply()
        config = config + key
        syncUserSettings()
    }

    fun clearAll() {
        val editor = preferences.edit()
        storedKeys.forEach { editor.remove(getPreferencePathKey(it)) }
        editor.remove("storedKeys").remove("sendKeys").apply()
        storedKeys.clear()
        config = emptySet()
        sentKeys = emptySet()
    }

    fun syncUserSettings() {
        val sentKeys = this.sentKeys
        val currentKeys = config
        // Computed before sentKeys is replaced, so it compares against the previously sent set.
        val removedKeys = sentKeys.filter { it !in currentKeys }
        // The stored set is rewritten only when it changes.
        if (sentKeys != currentKeys) {
            val keys = currentKeys.toMutableSet()
            this.sentKeys = keys
            val editor = preferences.edit()
            editor.putStringSet("sendKeys", keys)
            editor.apply()
        }
        // Generate UserProperties: removed keys clear their property, current keys report the stored value
        val userSettings = buildList<Pair<String, String?>> {
            addAll(removedKeys.map { it to null })
            // toString() turns a missing preference into the text "null", so current keys never
            // send a null value. Only removed keys clear their property.
            addAll(currentKeys.map { it to preferences.getString(getPreferencePathKey(it), null).toString() })
        }
        for ((key, value) in userSettings) {
            val analytics = getAnalytics()
            var propertyName = "M$key"
            // Firebase allows user property names up to 24 characters and values up to 36.
            if (propertyName.length > 24) {
                propertyName = propertyName.substring(0..23)
            }
            var propertyValue = value
            if (propertyValue != null && propertyValue.length > 36) {
                propertyValue = propertyValue.substring(0..35)
            }
            analytics.setUserProperty(propertyName, propertyValue)
        }
    }

    companion object {
        fun getPreferencePathKey(key: String): String = "UPM_$key"

        fun getAnalytics(): FirebaseAnalytics = Firebase.analytics
    }
}
