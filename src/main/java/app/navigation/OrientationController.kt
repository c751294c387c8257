/*
 * Keeps one orientation controller per `FragmentActivity` and applies a requested orientation mode
 * after a short delay. `orientationController()` gets or creates the entry in the shared
 * `controllers` map. The constructor registers the controller as a lifecycle observer, and
 * `onDestroy` removes both the map entry and the observer. A call to `applyOrientation` cancels
 * any request still pending, so when calls come within 200 ms of each other, only the last one
 * sets `requestedOrientation`.
 */
package app.navigation

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.content.res.Configuration
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

class OrientationController(
    val activity: FragmentActivity
) : DefaultLifecycleObserver {
    companion object {
        /**
         * Not synchronized, so it is meant for main-thread access.
         */
        val controllers = mutableMapOf<FragmentActivity, OrientationController>()
        fun FragmentActivity.orientationController(): OrientationController {
            // The same activity always maps to the same controller until that activity is
            // destroyed.
            return controllers.getOrPut(this) {
                OrientationController(
                    activity = this
                )
            }
        }
    }

    init {
        activity.lifecycle.addObserver(this)
    }

    private var job: Job? = null

    fun applyOrientation(orientationMode: OrientationMode) {
        job?.cancel()
        // The job runs on the activity's lifecycle scope, so it is also cancelled when the
        // activity is destroyed.
        job = activity.lifecycleScope.launch {
            delay(200.milliseconds)
            activity.requestedOrientation = when (orientationMode) {
                OrientationMode.Unlocked -> SCREEN_ORIENTATION_UNSPECIFIED
                OrientationMode.Landscape -> SCREEN_ORIENTATION_LANDSCAPE
                OrientationMode.Portrait -> SCREEN_ORIENTATION_PORTRAIT
                OrientationMode.ReverseLandscape -> {
                    // The screen counts as a tablet when its masked size class is LARGE or XLARGE.
                    // In that case the orientation is left unspecified; otherwise it is landscape.
                    val tablet = (activity.resources.configuration.screenLayout and
                            Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
                    if (tablet) SCREEN_ORIENTATION_UNSPECIFIED else SCREEN_ORIENTATION_LANDSCAPE
                }

                OrientationMode.SmallScreenPortrait -> {
                    // Portrait on phones; tablets may rotate.
                    val tablet = (activity.resources.configuration.screenLayout and
                            Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
                    if (tablet) SCREEN_ORIENTATION_UNSPECIFIED else SCREEN_ORIENTATION_PORTRAIT
                }

                OrientationMode.ReversePortrait -> {
                    val tablet = (activity.resources.configuration.screenLayout and
                            Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
                    // On tablets the orientation is left unspecified; on smaller screens this mode
                    // maps to portrait, the same as `SmallScreenPortrait`.
                    if (tablet) SCREEN_ORIENTATION_UNSPECIFIED else SCREEN_ORIENTATION_PORTRAIT
                }
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Clearing the map entry lets a new activity instance get a new controller, and stops the
        // map from keeping the destroyed activity.
        job?.cancel()
        controllers.remove(activity)
        activity.lifecycle.removeObserver(this)
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }
}
