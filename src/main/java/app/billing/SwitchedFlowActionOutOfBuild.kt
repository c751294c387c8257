package app.billing

import androidx.fragment.app.FragmentActivity
import app.core.CoreHolder
import app.hints.RecommendationController
import app.lifecycle2.ActionCondition
import app.lifecycle2.DisplayingData
import app.lifecycle2.Idle
import app.lifecycle2.SealedAction
import app.recommendation.AppsInfoRepository

// SwitchedFlowAction's cases 0 (premium invitation: its controller ElevationTileHolder and
// SwitchedTask's PremiumInvitationLaunch are not in the tree) and 1 (recommendations: CoreHolder and
// RecommendationController are not in the tree), out of the build until those are.
internal suspend fun SwitchedFlowAction.performOutOfBuild(activity: FragmentActivity): SealedAction {
        when(caseId) {
            0 -> {
            val n = target as ElevationTileHolder
            // The invitation is offered only when nothing has been purchased and the retry
            // condition is met.
            return if (!n.hasAnyPurchase() && (n.retryScheduler.condition as ActionCondition).isSatisfied())
                DisplayingData(SwitchedTask(n, caseId=0, target=activity))
            else
                Idle
        }
        1 -> {
            val m = target as CoreHolder
            if (m.enabled) {
            val d = m.controller as RecommendationController
            // Checking installedApps here keeps the requireNotNull in SwitchedTask case 2 from
            // failing.
            if ((d.repository as AppsInfoRepository).installedApps != null && (d.condition as ActionCondition).isSatisfied()) {
                return DisplayingData(SwitchedTask(m, caseId=2, target=activity))
            }
        }
        return Idle
    }
        else -> return Idle
    }
}
