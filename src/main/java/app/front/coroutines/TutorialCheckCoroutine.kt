/*
 * Waits for app start to complete, then shows the GPS connection guide only when the tutorial
 * reports the front-view prompt as new.
 */
package app.front.coroutines

import com.melralor.gps.coordinates.lite.ui.front.FrontFragment

class TutorialCheckCoroutine(private val fragment: FrontFragment) {
    suspend fun execute() {
        fragment.permissionHelper.awaitAppStart()
        if (fragment.tutorial.isNewPrompt("FrontViewTutorial")) {
            // Unlike ShowErrorCoroutine, this does not inspect the returned Result.
            fragment.showGpsConnectionGuide()
        }
    }
}
