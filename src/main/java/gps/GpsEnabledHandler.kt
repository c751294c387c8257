/*
 * Suspends enable() until the settings dialog's result comes back through the activity-result
 * launcher, then answers whether location is now on. The launcher is registered when the handler
 * is built, so it must be built before the activity is started. The pending callback links the
 * launcher's result to the suspended call.
 */
package gps

import android.location.LocationManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.location.LocationManagerCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import app.analytics.Analytics
import app.core4.CommonUtils
import com.google.android.gms.location.LocationServices
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Asks the user to switch location on through Play services' settings dialog, for an activity.
 */
class GpsEnabledHandler(val activity: FragmentActivity) {
    private var pending: (() -> Unit)? = null
    private val launcher: ActivityResultLauncher<IntentSenderRequest> =
        activity.registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
            // The result code is ignored; the resumed call rereads the location state itself.
            pending?.invoke()
            pending = null
        }

    private fun isLocationEnabled(): Boolean =
        LocationManagerCompat.isLocationEnabled(requireNotNull(activity.getSystemService(LocationManager::class.java)))

    suspend fun enable(): Boolean {
        // No dialog when the activity is below CREATED or location is already on; the current
        // state is the answer.
        if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) ||
            isLocationEnabled()
        ) {
            return isLocationEnabled()
        }
        // A null intent means no dialog can be shown, so the call answers with the current state.
        val pendingIntent = CommonUtils.resolveResolutionIntent(LocationServices.getSettingsClient(activity))
            ?: return isLocationEnabled()
        return suspendCancellableCoroutine { continuation ->
            val onFinished: () -> Unit = {
                continuation.resume(isLocationEnabled())
            }
            // pending holds the callback that resumes this coroutine, so only one dialog can be
            // pending. A call made while one is pending resumes at once with the current state.
            if (pending == null && activity.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                pending = onFinished
                runCatching {
                    Analytics.logEvent("ShowGpsEnablerDialog")
                    launcher.launch(IntentSenderRequest.Builder(pendingIntent.intentSender).build())
                }.onFailure {
                    // If the launch throws, the stored callback runs at once so the coroutine does
                    // not stay suspended.
                    pending?.invoke()
                    pending = null
                }
            } else {
                onFinished()
            }
        }
    }
}
