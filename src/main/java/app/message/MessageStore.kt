package app.message

import android.content.Context
import android.content.SharedPreferences
import app.lifecycle2.AppLifecycleTracker
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonPrimitive

/** The remote messaging lib's own preferences (the ids of shown messages) and its text reader. */
class MessageStore {
    val jsonReader = TextReader()

    // Throws IllegalArgumentException until the lifecycle tracker instance exists.
    fun getRemoteMessagingPrefs(): SharedPreferences =
        requireNotNull(AppLifecycleTracker.instance).context
            .getSharedPreferences("remote-messaging-lib-android", Context.MODE_PRIVATE)

    /** Reads a message text: a JSON string; anything else fails. */
    class TextReader {
        fun readString(element: JsonElement): Result<String> = runCatching { element.jsonPrimitive.content }
    }
}
