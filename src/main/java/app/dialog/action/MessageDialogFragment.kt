/*
 * Message dialog with an OK button and a neutral button. A neutral click reports pendingError
 * through MiscHelpers once the activity is started again, after a half-second delay.
 */
package app.dialog.action

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds
import com.melralor.gps.coordinates.lite.R.string
import app.analytics.Analytics
import app.ui.util.MiscHelpers

class MessageDialogFragment : BaseDialogFragment() {
    override fun getParams(): DialogParams {
        return DialogParams(
            title = requireArguments().getValue("title"),
            message = requireArguments().getValue("message"),
            positiveText = MiscHelpers.getStringFromFragment(string.action_ok, this),
            neutralText = MiscHelpers.getStringFromFragment(string.menu_submit_ticket, this),
        )
    }

    override fun getResultBundle(action: DialogAction): Bundle {
        val activity = getActivity()
        if (action == DialogAction.NeutralAction && activity != null) {
            // Captured before the delay, so later writes to the shared field do not change what is
            // reported.
            val error = pendingError
            Analytics.report("ReportErrorClick")
            activity.lifecycleScope.launch {
                delay(0.5.seconds)
                // Launched in the activity's scope, so the report can still run after this
                // fragment has gone.
                activity.withStarted { MiscHelpers.reportError(activity, error) }
            }
        }
        return requireArguments()
    }

    companion object {
        /**
         * Shared by every instance in the process. Callers set it before showing the dialog.
         */
        var pendingError: Throwable? = null
    }
}
