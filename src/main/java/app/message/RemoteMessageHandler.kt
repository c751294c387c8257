/*
 * Opens a remotely configured fullscreen screen whenever the process comes to the foreground or
 * the remote config changes. Each check first opens the update screen if the configured version
 * code is above the installed one. Otherwise it parses the message JSON into a MessageConfig and
 * opens it, unless the message is non-persistent and its id is already recorded. Shown ids are
 * kept as a string set in the preferences from MessageStore. Screens it opens carry the rmActivity
 * flag, so a check made while one of them is current does nothing.
 */
package app.message

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.analytics.Analytics
import app.analytics.RemoteConfigListener
import app.importantmessage.ImportantMessageFragment
import app.lifecycle2.AppLifecycleTracker
import app.message2.Available
import app.message2.CantShowAgain
import app.message2.MessageConfig
import app.message2.None
import app.message2.ParseError
import app.navigation.buildFragmentBundle
import app.update.BaseFragment
import com.quanoria.android.apps.base.ui.lib.android.activity.FullscreenActivity
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class RemoteMessageHandler : RemoteConfigListener {

    companion object {
        /**
         * Reading it before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var instance: RemoteMessageHandler

        fun launchFullscreen(c: FragmentActivity, bundle: Bundle) {
            // marks the screen so that it does not show messages itself
            bundle.putAll(bundleOf("rmActivity" to true))
            val intent = Intent(c, FullscreenActivity::class.java)
            intent.putExtras(bundle)
            // Assigning flags replaces any other flags rather than adding to them.
            intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            c.startActivity(intent)
        }
    }

    /**
     * Supplies the JSON reader for the text fields and the preferences that hold shown ids.
     */
    private val cache = MessageStore()

    init {
        Analytics.instance.addRemoteConfigListener(this)

        // requireNotNull throws during construction if the tracker is not set yet.
        val processLifecycle = requireNotNull(AppLifecycleTracker.instance).processLifecycle
        processLifecycle.lifecycleScope.launch {
            // Runs the check each time the process reaches STARTED, that is on every return to the
            // foreground, and cancels the block when the process stops.
            processLifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                showPendingMessages()
            }
        }
    }

    fun showPendingMessages() {
        // Without a current activity the check is skipped until the next start or config change.
        val c = requireNotNull(AppLifecycleTracker.instance)
            .currentActivity
            ?: return
        // Keeps a fullscreen message screen from launching another one over itself.
        if (c.intent.getBooleanExtra("rmActivity", false)) return

        // an outdated app version opens the update screen instead of a message
        Analytics.instance.getRemoteConfigString("RM_RequiredAppVersionCode")
            ?.toLongOrNull()
            ?.takeIf {
                // The installed version must be strictly lower: config 42 with installed 40 opens
                // the update screen, but installed 42 does not. A missing or non-numeric value
                // skips this step.
                requireNotNull(AppLifecycleTracker.instance).versionCode < it
            }
            ?.let {
                Analytics.logEvent("OpenUpdateAppScreen")
                val bundle = buildFragmentBundle(BaseFragment::class, bundleOf())
                launchFullscreen(c, bundle)
                // Returns from showPendingMessages, so no message is shown in the same check.
                return
            }

        // parse the configured message and skip non-persistent ones already shown
        val json = Analytics.instance.getRemoteConfigString("RM_SpecialMessageConfigKey")
        val msg = if (json == null) {
            None
        } else {
            val reader = cache.jsonReader
            // A missing key (getValue throws), a value that is not a primitive or boolean, or
            // malformed JSON becomes ParseError instead of escaping.
            runCatching {
                val config = Json.decodeFromString(JsonElement.serializer(), json).jsonObject
                val id = config.getValue("id").jsonPrimitive.content
                // getOrThrow rethrows a readString failure so that runCatching records it as
                // ParseError.
                val title = reader.readString(config.getValue("title")).getOrThrow()
                val description = reader.readString(config.getValue("description")).getOrThrow()
                val buttonText = reader.readString(config.getValue("buttonText")).getOrThrow()
                val persistent = config.getValue("persistent").jsonPrimitive.boolean
                val buttonLink = config.getValue("buttonLink").jsonPrimitive.content
                MessageConfig(id, title, description, buttonText, buttonLink, persistent)
            }.fold(
                onSuccess = { config ->
                    if (!config.persistent &&
                        (cache.getRemoteMessagingPrefs().getStringSet("shownIds", null) ?: emptySet())
                            .contains(config.id)
                    ) {
                        // Persistent messages skip this test and show on every check.
                        CantShowAgain
                    } else {
                        Available(config)
                    }
                },
                onFailure = { ParseError(it) }
            )
        }
        Log.d("halo_remote_mess_ib", arrayOf(msg).joinToString(", "))
        // None, CantShowAgain and ParseError end the check with only the log line.
        if (msg is Available) {
            Analytics.logEvent("ShowImportantMessageScreen")
            val config = msg.messageConfig
            val bundle = buildFragmentBundle(
                ImportantMessageFragment::class, bundleOf("messageConfig" to config)
            )
            launchFullscreen(c, bundle)
            // The stored set is copied before adding, because a set returned by SharedPreferences
            // must not be modified in place.
            val shownIds = (cache.getRemoteMessagingPrefs()
                .getStringSet("shownIds", null) ?: emptySet())
                .toMutableSet()
            shownIds.add(config.id)
            // edit applies the change asynchronously, because commit defaults to false.
            cache.getRemoteMessagingPrefs().edit {
                putStringSet("shownIds", shownIds)
            }
        }
    }

    /** Fetched remote config may bring a message: it is shown at once. */
    override fun onRemoteConfigChanged() {
        showPendingMessages()
    }
}
