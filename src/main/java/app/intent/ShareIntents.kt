/*
 * Builds share intents for locations and for the app itself, each wrapped in a system chooser.
 * Text shares take their title and description from the session manager, photo shares go through
 * ShareIntentInitializer, and geo shares build a geo URI. createIntent runs a caller's block on a
 * fresh Intent and then wraps it, so any (Intent) -> Any? function object can configure the share.
 */
package app.intent

import android.content.Context
import android.content.Intent
import app.core4.AppSessionManager
import app.dialogs.ActionLambda
import app.files.AppSettings
import app.files.FileStorage
import app.lifecycle2.AppLifecycleTracker
import app.lifecycle2.SettingsStore
import app.location4.LocationData2
import app.preview.SwitchFunction
import com.melralor.gps.coordinates.lite.R
import java.io.File

class ShareIntents(
    private val context: Context,
    val storage: AppSessionManager,
    val localStorage: AppSettings,
    val fileManager: FileStorage,
    preferences: AppLifecycleTracker
) {

    /**
     * The AppLifecycleTracker is kept under the SettingsStore type, which supplies the appId used
     * in the store text.
     */
    private val preferences: SettingsStore = preferences

    fun createTextIntent(locationData: LocationData2): Intent {
        val share = storage.createLocationShare(locationData)

        return Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, share.title)
            putExtra(Intent.EXTRA_TEXT, share.description)
        }.createChooser2()
    }

    fun createPhotoIntent(locationData: LocationData2, photoFile: File): Intent {
        val files = listOf(photoFile)
        val details = storage.locationFormatter.describe(locationData)

        return createIntent(
            ShareIntentInitializer(
                files = files,
                mimeType = "image/jpeg",
                title = details.name,
                owner = this
            )
        )
    }

    fun createGeoIntent(locationData: LocationData2): Intent {
        // Uses 0,0 as the anchor and puts the coordinates in the query, so latitude 48.1 and
        // longitude 11.5 give geo:0,0?q=48.1,11.5.
        val geo = "geo:0,0?q=${locationData.coordinate.latLng.latitude},${locationData.coordinate.latLng.longitude}"
        return createIntent(ActionLambda(geo, 10, SwitchFunction(26)))
    }

    /** Shares the app's store page as text, through the chooser. */
    fun launchShareIntent(context: Context) = context.startActivity(createIntent { intent ->
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.settings_share_text, context.getString(R.string.app_name), preferences.appId))
    })

    /**
     * Returns a new chooser intent that carries this one as its target, headed by the share_header
     * string, so callers get the chooser and not the original intent.
     */
    private fun Intent.createChooser2() = Intent.createChooser(this, context.getString(R.string.share_header))

    fun createIntent(block: (Intent) -> Any?): Intent {
        val intent = Intent()
        // The block's return value is ignored; only its changes to the intent take effect.
        block(intent)
        return intent.createChooser2()
    }
}
