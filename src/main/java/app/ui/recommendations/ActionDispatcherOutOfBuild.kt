/*
 * Acts as a two-argument function whose branch is chosen by kind. It casts both arguments and the
 * target to that branch's types, so a mismatched argument throws ClassCastException. Kind 3
 * returns a Double. Kinds 5 and 6 pass the result to the target fragment's view model and return
 * Unit.
 */
package app.ui.recommendations

// The kinds of ActionDispatcher that are not in the build: 3 (elevation radar), 5 (account deletion) and 6 (login), whose
// screens are not in the build yet. They join ActionDispatcher (ActionDispatcher.kt) as those
// screens come in.

import android.os.Bundle
import android.view.View
import app.analytics.Analytics
import app.elevation.MapViewModel
import app.location.LocationData
import app.location3.LocationProblemView
import app.location3.LocationState
import app.connectivity.LocationFragment
import app.ui.util.MiscHelpers
import app.dialog.action.PositiveAction
import app.dialog.action.DialogAction
import authdetails.DeleteAccountSuspend
import com.quanoria.android.apps.auth.lib.android.ui.details.DetailsFragment
import com.quanoria.android.apps.auth.lib.android.ui.login.LoginFragment
import com.google.android.gms.internal.play_billing.B_2
import com.melralor.gps.coordinates.lite.ui.front.FrontViewModelImpl
import kotlin.time.DurationUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.toDateTimePeriod

class ActionDispatcher(val kind: Int, val target: Any) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? = when (this.kind) {
        3 -> run {
            val accuracy = p1 as Double
            val lockedMinimumAccuracy = p2 as Boolean
            val elevationViewModel = this.target as MapViewModel
            if (!lockedMinimumAccuracy) {
                val maxRadius = elevationViewModel.maxDistance
                when {
                    // This is the share of the accuracy beyond maxDistance. Accuracy 50 with
                    // maxDistance 20 gives 30 / 50 = 0.6, anything below 20 gives 0.0, and a
                    // locked minimum always gives 0.0.
                    accuracy < maxRadius -> 0.0
                    else -> (accuracy - maxRadius) / accuracy
                }
            } else 0.0
        }
        5 -> run {
            val dialogAction = p1 as DialogAction
            val bundle = p2 as Bundle
            val detailsFragment = this.target as DetailsFragment
            // Only a positive answer launches the deletion; any other dialog action does nothing.
            if (dialogAction == PositiveAction) detailsFragment.getViewModel().launch(
                DeleteAccountSuspend(detailsFragment, null))
            Unit
        }
        6 -> run {
            val actionId = p1 as String?
            val bundle = p2 as Bundle
            val loginFragment = this.target as LoginFragment
            // A null action id is passed on as an empty string.
            loginFragment.getViewModel().onLoginResult(actionId ?: "")
            Unit
        }
    }
}
