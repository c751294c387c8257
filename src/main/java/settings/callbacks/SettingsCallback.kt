/*
 * Acts as a one-argument settings callback whose action is chosen by ars. With 0, it stores a
 * string under the default device name key and then refreshes the name. With 1, it stores a float
 * map height. Any other value refreshes the preferences.
 */
package settings.callbacks

import androidx.core.content.edit
import app.ui.util.getStringFromFragment
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.settings.SettingsFragment

class SettingsCallback(
    private val obj: SettingsFragment,
    private val ars: Int
) : (Any) -> Unit {

    override fun invoke(invoke: Any): Unit = when (ars) {
        0 -> with(obj) {
            // commit = true writes synchronously, so the new name is saved before updateDeviceName
            // runs.
            preferences.edit(commit = true) {
                val name = getStringFromFragment(R.string.app_watch_sync_pref_default_device_name, this@with)
                putString(name, invoke as String)
            }
            updateDeviceName()
        }
        1 -> obj.appSettings.run {
            sharedPreferences.edit {
                putFloat(context.getString(R.string.app_general_extra_map_height_pref), invoke as Float)
            }
        }
        else -> {
            val isDeviceWearableEnabled = invoke as Boolean
            obj.updatePreferences()
        }
    }
}
