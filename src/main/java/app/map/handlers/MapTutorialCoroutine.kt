/*
 * Waits for app start, then shows the map tutorial only when its prompt is reported new. A null
 * answer counts as not new.
 */
package app.map.handlers

import com.melralor.gps.coordinates.lite.ui.map.MapFragment

internal class MapTutorialCoroutine(
    private val fragment: MapFragment
) {
    suspend operator fun invoke() {
        fragment.settings.awaitAppStart()

        with(fragment.tutorial) {
            if (isNewPrompt("MapViewTutorial") == true) {
                fragment.showTutorial()
            }
        }
    }
}
