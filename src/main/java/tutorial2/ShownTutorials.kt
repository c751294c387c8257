/*
 * Records each shown key in an in-memory set for the process, and persists a key to private
 * preferences only when it is marked complete.
 */
package tutorial2

import android.content.Context
import android.content.SharedPreferences
import app.lifecycle2.AppLifecycleTracker

object ShownTutorials : Screenshots {

    @JvmStatic
    val preferences: SharedPreferences
        get() {
            // Throws IllegalArgumentException when the tracker instance is null.
            val context = requireNotNull(AppLifecycleTracker.instance).context
            return context.getSharedPreferences("tutorial_lib", Context.MODE_PRIVATE)
        }

    val shownKeys: LinkedHashSet<String> = LinkedHashSet()

    override fun markShown(key: String, isComplete: Boolean) {
        shownKeys.add(key)
        // Persist the key so it survives restarts
        if (isComplete) preferences.run {
            val empty = emptySet<String>()
            // Copies into a new set, because the set getStringSet returns must not be modified.
            val shouldShowSet = (getStringSet("shouldShowSet", empty) ?: empty).toMutableSet()
            shouldShowSet.add(key)
            preferences.edit().putStringSet("shouldShowSet", shouldShowSet).apply()
        }
    }
}
