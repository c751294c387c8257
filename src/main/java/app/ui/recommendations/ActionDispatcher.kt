/*
 * Turns click and formatting callbacks into actions. These open a recommended app's store link,
 * forward a positive dialog result, format the age of a location fix, react to a tapped location
 * problem, or add an item in the style preview. Every branch except the time formatter returns
 * Unit, while that branch returns a String. An unknown kind raises IllegalStateException through
 * error.
 */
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
import app.location.LocationData
import com.melralor.gps.coordinates.lite.ui.front.FrontViewModelImpl
import kotlin.time.DurationUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.toDateTimePeriod
import kotlinx.datetime.toKotlinInstant
import app.recommendation.AppInfo
import app.ui.util.MiscHelpers
import com.melralor.gps.coordinates.lite.R
import com.quanoria.android.apps.text.photo.lib.android.ui.preview.StylePreviewFragment

/**
 * One callable serves several screens. kind picks the branch and fixes the types of target, p1 and
 * p2, and a mismatched pairing fails with ClassCastException.
 * Kinds 3, 5 and 6 serve screens not in the build and wait in ActionDispatcherOutOfBuild.kt; kind 7 is the
 * style preview's new-style name.
 */
class ActionDispatcher(val kind: Int, val target: Any) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? = when (this.kind) {
        0 -> run {
            val view = p1 as View
            val app = p2 as AppInfo
            val fragment = this.target as RecommendationFragment
            val url = app.firebaseUrl ?: "market://details?id=" + app.domain
            val intent = Intent().also { it.action = "android.intent.action.VIEW";it.setData(Uri.parse(url)) }
            Analytics.instance.logEvent("OpenRecommendedApp", mapOf("AppLink" to url))
            MiscHelpers.startActivityFromFragment(fragment, intent)
            Unit
        }
        1 -> run {
            val dialogAction = p1 as DialogAction
            val bundle = p2 as Bundle
            @Suppress("UNCHECKED_CAST")
            val onResult = this.target as (String?, String?, Bundle) -> Unit
            // Any non-positive action returns without calling onResult. name and tags may be null,
            // but a missing additionalArgs bundle throws.
            if (dialogAction == PositiveAction) {
                val objectName = bundle.get("name") as? String
                val objectTags = bundle.get("tags") as? String
                onResult(
                    objectName, objectTags,
                    bundle.get("additionalArgs") as? Bundle ?: throw IllegalArgumentException("Bundle.getValue(additionalArgs) returned null")
                )
            }
            Unit
        }
        2 -> run {
            val locData = p1 as LocationData?
            val ts = p2 as Instant
            val gsmViewModel = this.target as FrontViewModelImpl
            // A null fix is shown as a single dash.
            var text = "-"
            if (locData != null) {
                // diff is positive when ts is later than the fix's read date.
                val diff = ts - locData.coordinate.readDate.value.toKotlinInstant()
                // A minus sign is only shown when the fix lies more than a second ahead
                var sign = ""
                // The sign is added only when the whole-second count is below -1, so a fix 5 s
                // ahead shows -00:00:05 while one 0.5 s ahead shows 00:00:00.
                if (diff.toLong(DurationUnit.SECONDS) < -1L) {
                    sign = "-"
                }
                val e = diff.absoluteValue.toDateTimePeriod()
                // Each field is zero-padded to two digits, so a difference of 3725 s prints
                // 01:02:05.
                text = String.format(sign + "%02d:%02d:%02d", e.hours, e.minutes, e.seconds)
            }
            text
        }
        4 -> run {
            val view = p1 as View
            val location = p2 as LocationProblemView
            val fragment = this.target as LocationFragment
            // The view model receives the source before the click is logged.
            fragment.viewModel.handleSourceChange(location.source)
            // As an expression this when must be exhaustive, so a new LocationState value needs an
            // event name here before the code compiles.
            Analytics.instance.logEvent(when (location.source) {
                LocationState.NoInternetConnection -> "FixNoInternetConnectionClick"
                LocationState.GpsDisabled -> "FixGpsDisabledClick"
                LocationState.NoPreciseLocationPermission -> "NoPreciseLocationPermission"
                LocationState.NoLocationPermission -> "FixNoLocationPermissionClick"
                LocationState.NoLocation -> "FixNoLocationClick"
            })
            Unit
        }
        7 -> run {
            val productId = p1 as String?
            val bundle = p2 as Bundle
            val fragment = this.target as StylePreviewFragment
            // A null productId shows the upgrade message instead of adding an item.
            if (productId != null) fragment.viewModel.addItem(productId) else MiscHelpers.showInfoMessageFragment(
                fragment, MiscHelpers.getStringFromFragment(R.string.upgrade_to_load_image_filters_touch_to_upgrade, fragment))
            Unit
        }
        else -> error("ActionDispatcher kind $kind is not in the build (ActionDispatcherOutOfBuild.kt)")
    }
}
