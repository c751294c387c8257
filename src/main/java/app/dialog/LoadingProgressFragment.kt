/*
 * Shows a dialog whose progress bar fills over five seconds and then closes itself with the
 * positive action. The message states a whole number of hours read from the "duration" argument.
 * The layout is view_progress, and the countdown drives its progress_bar view.
 */
package app.dialog

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.ui.util.MiscHelpers
import androidx.fragment.app.FragmentActivity
import app.dialog.action.BaseDialogFragment
import app.dialog.action.PositiveAction
import app.dialog.action.DialogParams
import com.melralor.gps.coordinates.lite.R
import com.google.android.material.progressindicator.LinearProgressIndicator
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoadingProgressFragment : BaseDialogFragment() {

    val totalDuration = 5.seconds
    val stepDuration = 10.milliseconds

    override fun inflateContentView(activity: FragmentActivity): View? {
        val view = super.inflateContentView(activity)

        if (view != null) {
            // Start progress bar animation
            val progressBar = view.findViewById<LinearProgressIndicator>(R.id.progress_bar)!!
            // The loop runs in the fragment's lifecycle scope, so it is cancelled once the
            // fragment is destroyed.
            lifecycleScope.launch {
                // The bar counts in milliseconds: max is 5000, and each of the 500 steps adds 10.
                progressBar.max = totalDuration.inWholeMilliseconds.toInt()
                var progress = Duration.ZERO
                while (progress < totalDuration) {
                    delay(stepDuration)
                    progress += stepDuration
                    progressBar.setProgressCompat(progress.inWholeMilliseconds.toInt(), true)
                }
                // Once the progress has completed, close with the positive action
                selectedAction = PositiveAction
                dismiss()
            }
        }

        return view
    }

    override fun getParams(): DialogParams {
            val title = MiscHelpers.getStringFromFragment(R.string.app, this)
            // The argument must be an ISO-8601 duration string, and hours are truncated, so PT90M
            // shows 1. A missing or non-string value throws IllegalArgumentException.
            val duration = requireContext().getString(
                R.string.account_created_hours,
                Duration.parseIsoString(
                    requireNotNull(requireArguments().get("duration") as? String) {
                        "Bundle.getValue(duration) returned null"
                    }
                ).toLong(DurationUnit.HOURS).toInt()
            )
            val cancel = MiscHelpers.getStringFromFragment(R.string.cancel, this)
            // Cancel is the negative button; only the finished countdown closes with the positive action.
            return DialogParams(title, duration, negativeText = cancel, layoutRes = R.layout.view_progress)
        }
}
