/*
 * Decides for a caseId whether something should be shown, and returns the SealedAction that
 * carries it; Idle means nothing to show. Cases 0 and 1 check a condition on their target and wrap
 * a SwitchedTask bound to the activity in DisplayingData. Every other caseId checks Google Play
 * services, records the outcome as analytics properties, and may return a pending-result action.
 */
package app.billing

import androidx.fragment.app.FragmentActivity

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesUtil

import app.analytics.Analytics
import app.analytics.FirebaseAnalyticsTracker
import app.analytics.TaskAwaitCoroutine
import app.core.CoreHolder
import app.hints.RecommendationController
import app.lifecycle2.ActionCondition
import app.lifecycle2.DisplayingData
import app.lifecycle2.DisplayingDataWithPendingResult
import app.lifecycle2.FlowAction
import app.lifecycle2.Idle
import app.lifecycle2.SealedAction
import app.recommendation.AppsInfoRepository

public class SwitchedFlowAction(
    val caseId: Int,
    val target: Any?
) : FlowAction {
    /**
     * The target must match the case: ElevationTileHolder for 0, CoreHolder for 1, and
     * FirebaseAnalyticsTracker for any other value, or the cast throws ClassCastException.
     */
    override suspend fun perform(
        activity: FragmentActivity
    ): SealedAction {
        when(caseId) {
            0 -> {
            val n = target as ElevationTileHolder
            // A purchase short-circuits the check, so the retry condition is evaluated only when
            // hasAnyPurchase() is false.
            return if (!n.hasAnyPurchase() && (n.retryScheduler.condition as ActionCondition).isSatisfied())
                DisplayingData(SwitchedTask(n, caseId=0, target=activity))
            else
                Idle
        }
        1 -> {
            val m = target as CoreHolder
            if (m.enabled) {
            val d = m.controller as RecommendationController
            if ((d.repository as AppsInfoRepository).installedApps != null && (d.condition as ActionCondition).isSatisfied()) {
                // Case 1 hands off to SwitchedTask case 2, which reads installedApps again and
                // requires it to be non-null.
                return DisplayingData(SwitchedTask(m, caseId=2, target=activity))
            }
        }
        return Idle
    }
    else -> {
    val p = target as FirebaseAnalyticsTracker
        val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(FirebaseAnalyticsTracker.appContext())
        val errorString = GooglePlayServicesUtil.getErrorString(status)
        // Both properties are recorded on every call, whatever is then returned.
        val hasGoogleServices = status == ConnectionResult.SUCCESS
        Analytics.setProperty(
            "GoogleServicesState",
            errorString
        )
        Analytics.setProperty(
            "HasGoogleServices",
            hasGoogleServices
        )
        // Only these four statuses lead to the pending-result action; SUCCESS or any other code
        // returns Idle.
        return if (!hasGoogleServices && (status == ConnectionResult.SERVICE_MISSING ||
                    status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
                    status == ConnectionResult.SERVICE_DISABLED || status == ConnectionResult.SERVICE_INVALID)) {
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
