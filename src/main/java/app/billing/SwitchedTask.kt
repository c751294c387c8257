/*
 * Either starts the work behind a displayed action or turns one XML point element into
 * PartialExportData. SwitchedFlowAction builds cases 0 and 2 with the activity as target, and both
 * launch a coroutine. Case 3 stores a node id in shared preferences, then shows the open-on-watch
 * dialog. Cases 9 and 10 read coordinates, name, time and elevation from two differently shaped
 * elements, so callers must know which case they built to use the result.
 */
package app.billing

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.analytics.Analytics
import app.core.CoreHolder
import app.export.PartialExportData
import app.hints.RecommendationController
import app.premium.PremiumInvitationLaunch
import app.recommendation.AppsInfoRepository
import app.recommendation.RecommendationCoroutine
import app.settings.StorageSettings
import app.watch.ConfirmOpenOnWatchDialog
import app.support.getChildText as childText
import app.support.getRequiredAttribute as attributeValue
import app.support.getSingleChild as childElement
import app.time.ExportTimestamp
import app.time.parseTimestamp
import org.w3c.dom.Node

/**
 * Runs one of several actions chosen by caseId, casting extra and target to the types that case
 * expects. A caseId paired with the wrong extra or target fails with ClassCastException when
 * invoked, not when constructed. Cases other than 0, 2, 3, 9 and 10 wait in SwitchedTaskOutOfBuild.kt.
 */
class SwitchedTask(
    val extra: Any?,
    val caseId: Int,
    val target: Any?
) : () -> Any {
    /**
     * Action cases return Unit as soon as work is started; launched coroutines run later in the
     * activity's lifecycleScope and stop when that lifecycle is destroyed.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any { return when(caseId) {
            0 -> {
                val activity = target as FragmentActivity
                Analytics.instance.logEvent("ShowPremiumInvitation")
                activity.lifecycleScope.launch(block = PremiumInvitationLaunch(activity, activity, false, null))
                Unit
            }
            2 -> {
                val holder = extra as CoreHolder
                val activity = target as FragmentActivity
                val controller = holder.controller as RecommendationController
                // Throws IllegalArgumentException if installedApps has become null since
                // SwitchedFlowAction checked it.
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
                // Merges into a new set and leaves the one returned by getStringSet unmodified;
                // duplicates collapse, so stored {a, b} plus node id a stays {a, b}.
                val nodeIds = buildSet {
                    add(nodeId)
                    addAll(preferences.getStringSet(context.getString(2132018251), null) ?: emptySet())
                }
                editor.putStringSet(context.getString(2132018251), nodeIds)
                // apply() writes asynchronously, so the dialog is shown without waiting for the
                // write.
                editor.apply()

                val activity = settings.activity
                val bundle = bundleOf("nodeId" to nodeId)
                val fragmentManager = activity.supportFragmentManager
                // Reuse a dialog that is already shown, otherwise create a new one
                val existing = fragmentManager.findFragmentByTag("ConfirmOpenOnWatchDialog") as ConfirmOpenOnWatchDialog?
                if (existing != null) {
                    // A dialog found by tag keeps its current arguments; the nodeId bundle goes
                    // only to a newly created instance.
                    existing.show(fragmentManager, activity, "ConfirmOpenOnWatchDialog")
                } else {
                    // Reflective creation needs a no-argument constructor reachable from here.
                    ConfirmOpenOnWatchDialog::class.java.getDeclaredConstructor().newInstance().apply {
                        arguments = bundle
                        show(fragmentManager, activity, "ConfirmOpenOnWatchDialog")
                    }
                }
                Unit
            }
            9 -> {
                val xml = extra as Node
                // Non-numeric lat or lon throws NumberFormatException, while an unparseable ele
                // just becomes null. For lat 47.1, lon 8.5, name "-", ele "abc" and no time child,
                // the result is PartialExportData(47.1, 8.5, null, null, null).
                val lat = xml.attributeValue("lat").toDouble()
                val lon = xml.attributeValue("lon").toDouble()
                val name = xml.childText("name")?.takeIf { it != "-" }
                val time = xml.childText("time")?.let {
                    ExportTimestamp.parseTimestamp(it)
                }
                val elevation = xml.childText("ele")?.toDoubleOrNull()

                PartialExportData(lat, lon, name, time, elevation)
            }
            10 -> {
                val xml = extra as Node
                // Point and its coordinates are required; requireNotNull throws
                // IllegalArgumentException when either is absent.
                val point = requireNotNull(xml.childElement("Point"))
                val coordinates = requireNotNull(point.childText("coordinates"))
                // Coordinates are written as "longitude,latitude[,altitude]"
                val parts = coordinates.trim().split(",")
                // For "8.5,47.1,430" this gives latitude 47.1, longitude 8.5 and altitude 430.0.
                // "8.5,47.1" gives a null altitude, and a single value throws
                // IndexOutOfBoundsException.
                val latitude = parts[1].trim().toDouble()
                val longitude = parts[0].trim().toDouble()
                val altitude = parts.getOrNull(2)?.trim()?.toDoubleOrNull()
                val name = xml.childText("name")?.takeIf { it != "-" }
                // TimeStamp is optional, but once present its when child is required.
                val time = xml.childElement("TimeStamp")?.let {
                    ExportTimestamp.parseTimestamp(requireNotNull(it.childText("when")))
                }

                PartialExportData(latitude, longitude, name, time, altitude)
            }
            else -> error("SwitchedTask case $caseId is not in the build (SwitchedTaskOutOfBuild.kt)")
        }
    }
}
