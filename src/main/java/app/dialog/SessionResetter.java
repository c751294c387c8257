/*
 * Cancels any previous session job, then starts the ad-loading coroutine in the current activity's
 * lifecycle scope. That ties the coroutine to the activity's lifetime.
 */
package app.dialog;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import app.lifecycle2.AppLifecycleTracker;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class SessionResetter {
    public static final SessionResetter INSTANCE = new SessionResetter();

    public static Job job;

    /**
     * Cancels the current job and launches {@link AdLoaderCoroutine} in the lifecycle scope of the current activity.
     */
    public static void resetSession() {
        // Cancel the current job, if any.
        Job job2 = job;
        if (job2 != null) {
            job2.cancel(null);
        }
        // The field is cleared even when there was no job, and the launch below does not write to
        // it.
        job = null;

        AppLifecycleTracker tracker = AppLifecycleTracker.Companion.getInstance();
        FragmentActivity activity = tracker != null ? tracker.getCurrentActivity() : null;
        // With no tracker or no current activity, nothing is launched. The previous job is still
        // cancelled.
        if (activity != null) {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, continuation) -> AdLoaderCoroutineKt.AdLoaderCoroutine(activity, continuation));
        }
    }
}
