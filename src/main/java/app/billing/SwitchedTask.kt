package app.billing

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.analytics.Analytics
import app.core.CoreHolder
import app.hints.RecommendationController
import app.premium.PremiumInvitationLaunch
import app.recommendation.AppsInfoRepository
import app.recommendation.RecommendationCoroutine
import app.settings.StorageSettings
import app.watch.ConfirmOpenOnWatchDialog

/**
 * Runs one of several actions chosen by caseId, casting extra and target to the types that case
 * expects. A caseId paired with the wrong extra or target fails with ClassCastException when
 * invoked, not when constructed. Cases other than 0, 2 and 3 wait in SwitchedTaskOutOfBuild.kt.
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
            3 -> {
                val settings = extra as StorageSettings
                val nodeId = target as String
                Analytics.instance.logEvent("InstallAppOnWatchAppStart")
                val appSettings = settings.localStorage
                val preferences = appSettings.preferences
                val editor = preferences.edit()
                val context = appSettings.context
                // Builds a new set rather than adding to the one getStringSet returns, because
                // Android requires that returned set to be left unmodified. Duplicate node ids
                // collapse into one entry.
                val nodeIds = buildSet {
                    add(nodeId)
                    // A missing preference counts as an empty set.
                    addAll(preferences.getStringSet(context.getString(2132018251), null) ?: emptySet())
                }
                editor.putStringSet(context.getString(2132018251), nodeIds)
                editor.apply()

                val activity = settings.activity
                val bundle = bundleOf("nodeId" to nodeId)
                val fragmentManager = activity.supportFragmentManager
                // Reuse a dialog that is already shown, otherwise create a new one
                val existing = fragmentManager.findFragmentByTag("ConfirmOpenOnWatchDialog") as ConfirmOpenOnWatchDialog?
                if (existing != null) {
                    existing.show(fragmentManager, activity, "ConfirmOpenOnWatchDialog")
                } else {
                    // Only a newly created dialog receives this bundle. A dialog that already
                    // exists keeps its earlier arguments.
                    ConfirmOpenOnWatchDialog::class.java.getDeclaredConstructor().newInstance().apply {
                        arguments = bundle
                        show(fragmentManager, activity, "ConfirmOpenOnWatchDialog")
                    }
                }
                Unit
            }
            else -> error("SwitchedTask case $caseId is not in the build (SwitchedTaskOutOfBuild.kt)")
        }
    }
}
