package settings.callbacks

// Mode 0 of PreferenceOrTileCallback, not in the build until the settings screen is: it stores
// invoke as a string preference keyed by obj2.

import androidx.core.content.edit
import com.melralor.gps.coordinates.lite.ui.settings.SettingsFragment

private fun preferenceOrTileCallbackOutOfBuild(obj: Any, obj2: Any, invoke: Any) =
        (obj as SettingsFragment).preferences.edit {
            putString(obj2 as String, invoke as String)
        }
