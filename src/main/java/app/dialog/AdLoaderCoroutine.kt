package app.dialog

import androidx.lifecycle.withStarted
import app.ui.HostActivity
import app.util.FragmentUtils

// Waits until the activity is at least started, then shows the fragment tagged "AdLoader"
suspend fun AdLoaderCoroutine(activity: HostActivity) {
    // Suspends until the lifecycle is at least STARTED and returns at once if it already is.
    activity.lifecycle.withStarted { }
    FragmentUtils.showFragment(activity, "AdLoader")
}
