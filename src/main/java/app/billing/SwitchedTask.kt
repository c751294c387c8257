package app.billing

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.analytics.Analytics
import app.core.CoreHolder
import app.hints.RecommendationController
import app.premium.PremiumInvitationLaunch
import app.recommendation.AppsInfoRepository
import app.recommendation.RecommendationCoroutine

/**
 * Runs one of several actions chosen by caseId, casting extra and target to the types that case
 * expects. A caseId paired with the wrong extra or target fails with ClassCastException when
 * invoked, not when constructed. Cases other than 0 and 2 wait in SwitchedTaskOutOfBuild.kt.
 */
class SwitchedTask(
    val extra: Any?,
    val caseId: Int,
    val target: Any?
) : () -> Any {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any { return when(caseId) {
            0 -> {
                val activity = target as FragmentActivity
                Analytics.instance.logEvent("ShowPremiumInvitation")
                // The launch is tied to the activity's lifecycleScope, so it is cancelled when the
                // activity is destroyed.
                activity.lifecycleScope.launch(block = PremiumInvitationLaunch(activity, activity, false, null))
                Unit
            }
            2 -> {
                val holder = extra as CoreHolder
                val activity = target as FragmentActivity
                val controller = holder.controller as RecommendationController
                // Throws IllegalArgumentException if the installed apps were never loaded.
                val apps = requireNotNull((controller.repository as AppsInfoRepository).installedApps)
                activity.lifecycleScope.launch(block = RecommendationCoroutine(activity, apps, null))
                Unit
            }
            else -> error("SwitchedTask case $caseId is not in the build (SwitchedTaskOutOfBuild.kt)")
        }
    }
}
