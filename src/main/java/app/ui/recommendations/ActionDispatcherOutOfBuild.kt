package app.ui.recommendations

// The kinds of ActionDispatcher that are not in the build: 0 (recommended apps), 3 (elevation radar), 5 (account deletion), 6 (login) and 7 (photo style preview), whose
// screens are not in the build yet. They join ActionDispatcher (ActionDispatcher.kt) as those
// screens come in.

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import app.analytics.Analytics
import app.elevation.MapViewModel
import app.location.LocationData
import app.location3.LocationProblemView
import app.location3.LocationState
import app.connectivity.LocationFragment
import app.recommendation.AppInfo
import app.ui.util.MiscHelpers
import app.dialog.action.PositiveAction
import app.dialog.action.DialogAction
import authdetails.DeleteAccountSuspend
import com.quanoria.android.apps.auth.lib.android.ui.details.DetailsFragment
import com.quanoria.android.apps.auth.lib.android.ui.login.LoginFragment
import com.quanoria.android.apps.text.photo.lib.android.ui.preview.StylePreviewFragment
import com.google.android.gms.internal.play_billing.B_2
import com.melralor.gps.coordinates.lite.ui.front.FrontViewModelImpl
import kotlin.time.DurationUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.toDateTimePeriod

/**
 * One callable serves several screens. kind picks the branch and fixes the types of target, p1 and
 * p2, and a mismatched pairing fails with ClassCastException.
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
            MiscHelpers.startActivity(fragment, intent)
            Unit
        }
        3 -> run {
            val accuracy = p1 as Double
            val lockedMinimumAccuracy = p2 as Boolean
            val elevationViewModel = this.target as MapViewModel
            // A locked minimum accuracy always yields 0.0.
            if (!lockedMinimumAccuracy) {
                val maxRadius = elevationViewModel.maxDistance
                when {
                    // Share of the accuracy radius lying beyond maxDistance, e.g. accuracy 50 with
                    // maxDistance 20 gives 0.6; within the limit it is 0.0.
                    accuracy < maxRadius -> 0.0
                    else -> (accuracy - maxRadius) / accuracy
                }
            } else 0.0
        }
        5 -> run {
            val dialogAction = p1 as DialogAction
            val bundle = p2 as Bundle
            val detailsFragment = this.target as DetailsFragment
            // Only the positive action starts account deletion.
            if (dialogAction == PositiveAction) detailsFragment.getViewModel().launch(
                DeleteAccountSuspend(detailsFragment, null))
            Unit
        }
        6 -> run {
            val actionId = p1 as String?
            val bundle = p2 as Bundle
            val loginFragment = this.target as LoginFragment
            // A null action id reaches the view model as an empty string.
            loginFragment.getViewModel().onLoginResult(actionId ?: "")
            Unit
        }
        else -> run {
            val productId = p1 as String?
            val bundle = p2 as Bundle
            val fragment = this.target as StylePreviewFragment
            // Without a product id the upgrade message is shown instead of a preview.
            if (productId != null) fragment.getViewModel().onPreviewResult(productId) else MiscHelpers.showMessage(
                fragment, MiscHelpers.resolveString(R.string.upgrade_to_load_image_filters_touch_to_upgrade, fragment))
            Unit
        }
    }
}
