package app.dialog

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.withStarted

// Waits until the activity is at least started, then closes the loading dialog tagged "AdLoader"
suspend fun AdLoaderCoroutine(activity: FragmentActivity) {
    // Suspends until the lifecycle is at least STARTED and returns at once if it already is.
    activity.lifecycle.withStarted { }
    (activity.supportFragmentManager.findFragmentByTag("AdLoader") as? DialogFragment)?.dismiss()
}
