package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.lifecycle2.AppLifecycleTracker

/**
 * The preference files looked up by number. Kind 4 is the text-on-photo screens' file: the chosen
 * style's pager position and the camera lens.
 */
class PrefsHelper(val kind: Int) {
    fun getPreferences(): SharedPreferences =
        requireNotNull(AppLifecycleTracker.instance).context.getSharedPreferences("text_photo_lib", Context.MODE_PRIVATE)
}
