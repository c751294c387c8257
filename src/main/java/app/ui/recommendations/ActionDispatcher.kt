package app.ui.recommendations

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import app.analytics.Analytics
import app.location3.LocationProblemView
import app.location3.LocationState
import app.connectivity.LocationFragment
import app.dialog.action.PositiveAction
import app.dialog.action.DialogAction
import app.recommendation.AppInfo
import app.ui.util.MiscHelpers

/**
 * One callable serves several screens. kind picks the branch and fixes the types of target, p1 and
 * p2, and a mismatched pairing fails with ClassCastException.
 * Kinds 2, 3, 5, 6 and 7 serve screens not in the build and wait in ActionDispatcherOutOfBuild.kt.
 */
class ActionDispatcher(val kind: Int, val target: Any) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? = when (this.kind) {
        0 -> run {
            val view = p1 as View
            val app = p2 as AppInfo
            val fragment = this.target as RecommendationFragment
            val url = app.firebaseUrl ?: "market://details?id=" + app.domain
            val intent = Intent().also { it.action = "android.intent.action.VIEW";it.setData(Uri.parse(url)) }
            // The event is logged before the launch is attempted, with the same URL that is
            // opened.
            Analytics.instance.logEvent("OpenRecommendedApp", mapOf("AppLink" to url))
            MiscHelpers.startActivityFromFragment(fragment, intent)
            Unit
        }
        1 -> run {
            val dialogAction = p1 as DialogAction
            val bundle = p2 as Bundle
            @Suppress("UNCHECKED_CAST")
            val onResult = this.target as (String?, String?, Bundle) -> Unit
            // Only the positive action reports a result; any other action is ignored.
            if (dialogAction == PositiveAction) {
                val objectName = bundle.get("name") as? String
                val objectTags = bundle.get("tags") as? String
                // Name and tags may be null, but a missing additionalArgs bundle throws.
                onResult(
                    objectName, objectTags,
                    bundle.get("additionalArgs") as? Bundle ?: throw IllegalArgumentException("Bundle.getValue(additionalArgs) returned null")
                )
            }
            Unit
        }
        4 -> run {
            val view = p1 as View
            val location = p2 as LocationProblemView
            val fragment = this.target as LocationFragment
            // The view model is told before the click is logged.
            fragment.viewModel.handleSourceChange(location.source)
            // The when covers every LocationState, so a new state needs an event name here to
            // compile.
            Analytics.instance.logEvent(when (location.source) {
                LocationState.NoInternetConnection -> "FixNoInternetConnectionClick"
                LocationState.GpsDisabled -> "FixGpsDisabledClick"
                LocationState.NoPreciseLocationPermission -> "NoPreciseLocationPermission"
                LocationState.NoLocationPermission -> "FixNoLocationPermissionClick"
                LocationState.NoLocation -> "FixNoLocationClick"
            })
            Unit
        }
        else -> error("ActionDispatcher kind $kind is not in the build (ActionDispatcherOutOfBuild.kt)")
    }
}
