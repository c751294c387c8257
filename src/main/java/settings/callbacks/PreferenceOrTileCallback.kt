package settings.callbacks

import app.location.LatLngTile
import app.progress.TileProgress
import app.util.AppHelper

class PreferenceOrTileCallback(
    private val obj: Any,
    private val ars: Int,
    private val obj2: Any
) : (Any, Any) -> Unit {

    /**
     * ars picks the mode: any value but 0 reports progress for the tile in obj2. Mode 0 (a string
     * preference of the settings screen) waits in PreferenceOrTileCallbackOutOfBuild.kt.
     */
    override fun invoke(invoke: Any, t: Any) = when (ars) {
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
