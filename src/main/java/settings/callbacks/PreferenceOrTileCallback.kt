package settings.callbacks

import androidx.core.content.edit
import app.location.LatLngTile
import app.progress.TileProgress
import app.util.AppHelper
import com.melralor.gps.coordinates.lite.ui.settings.SettingsFragment

class PreferenceOrTileCallback(
    private val obj: Any,
    private val ars: Int,
    private val obj2: Any
) : (Any, Any) -> Unit {

    /**
     * ars picks the mode: 0 stores invoke as a string preference keyed by obj2; any other value
     * reports progress for the tile in obj2.
     */
    override fun invoke(invoke: Any, t: Any) = when (ars) {
        0 -> (obj as SettingsFragment).preferences.edit {
            putString(obj2 as String, invoke as String)
        }
        else -> {
            (obj as AppHelper).let {
                val tile = obj2 as LatLngTile
                val progress = invoke as Long
                val total = t as Long
                // error() throws IllegalStateException, so a tile listed in tertiary ends progress
                // reporting at its caller.
                if (tile in it.tertiary)
                    error("Task cancelled by user")
                it.secondary.forEach { model ->
                    if (tile in model.pendingItems.value) {
                        val progressAndTotal = TileProgress(progress, total, tile)
                        model.selectedInfo.value = progressAndTotal
                    }
                }
            }
        }

    }
}
