package app.dialog;

import androidx.lifecycle.LifecycleOwnerKt;

import coroutines.CoroutineBuilders;
import coroutines.Job;
import coroutines.Job2;

import fragment.FragmentActivity;

import state.AppState;

public final class SessionResetter {
    public static final SessionResetter INSTANCE = new SessionResetter();

    public Job2 job;

    /**
     * Cancels the current job and launches {@link AdLoaderCoroutine} in the lifecycle scope of the current activity.
     */
    public final void resetSession() {
        // Cancel the current job, if any.
        Job2 job2 = this.job;
        // The old job is cancelled and the field cleared first; the coroutine launched below is
        // not stored, so job stays null after this method.
        if (job2 != null) {
            ((Job) job2).cancel(null);
        }
        this.job = null;

        AppState appState = AppState.INSTANCE;
        FragmentActivity activity = AppState.getActivity();
        // With no current activity there is no lifecycle scope, so nothing is launched.
        if (activity != null) {
            CoroutineBuilders.launch(LifecycleOwnerKt.getLifecycleScope(activity), null, null, new AdLoaderCoroutine(activity, null), 3);
        }
    }
}
