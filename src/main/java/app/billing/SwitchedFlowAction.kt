package app.billing

import androidx.fragment.app.FragmentActivity

import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesUtil

import app.analytics.Analytics
import app.analytics.FirebaseAnalyticsTracker
import app.analytics.TaskAwaitCoroutine
import app.lifecycle2.DisplayingDataWithPendingResult
import app.lifecycle2.FlowAction
import app.lifecycle2.Idle
import app.lifecycle2.SealedAction

/**
 * Chooses what to display by caseId: the Play services check. Cases 0 (premium invitation, SwitchedTask
 * case 0) and 1 (recommendations, SwitchedTask case 2) wait in SwitchedFlowActionOutOfBuild.kt.
 */
public class SwitchedFlowAction(
    val caseId: Int,
    val target: Any?
) : FlowAction {
    override suspend fun perform(
        activity: FragmentActivity
    ): SealedAction {
        when(caseId) {
    else -> {
    val p = target as FirebaseAnalyticsTracker
        val c1 = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(FirebaseAnalyticsTracker.appContext())
        val errorString = GooglePlayServicesUtil.getErrorString(c1)
        // A value of 0 is ConnectionResult.SUCCESS. Both properties are recorded on every call,
        // whatever is then returned.
        val hasGoogleServices = c1 == 0
        Analytics.setProperty(
            "GoogleServicesState",
            errorString
        )
        Analytics.setProperty(
            "HasGoogleServices",
            hasGoogleServices
        )
        // Services missing, needing an update, disabled or invalid
        return if (!hasGoogleServices && (c1 == 1 || c1 == 2 || c1 == 3 || c1 == 9)) {
            DisplayingDataWithPendingResult(
                TaskAwaitCoroutine(p, activity, null, 0))
        }
        else {
            Idle
        }
    }
}
}
}
