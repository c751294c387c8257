package app.dialog

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.core2.AppContext
import app.ui.util.MiscHelpers
import app.core4.CommonUtils
import app.ui.HostActivity
import app.dialog.action.BaseDialogFragment
import app.ui.dialog.DialogAction
import app.dialog.action.DialogParams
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

    override fun inflateContentView(activity: HostActivity): View? {
        val view = super.inflateContentView(activity)

        if (view != null) {
            // Start progress bar animation
            val progressBar = view.findViewById<LinearProgressIndicator>(R.id.progress_bar)!!
            // The loop is tied to lifecycleScope, so destroying the fragment cancels it before any
            // dismiss.
            lifecycleScope.launch {
                // The range is in milliseconds: 5 s gives 5000, filled in 500 steps of 10 ms. Each
                // delay waits at least one step, so the real time can run past 5 s.
                progressBar.max = totalDuration.inWholeMilliseconds.toInt()
                var progress = Duration.ZERO
                while (progress < totalDuration) {
                    delay(stepDuration)
                    progress += stepDuration
                    progressBar.setProgressCompat(progress.inWholeMilliseconds.toInt(), true)
                }
                // Once the progress has completed, close with the positive action
                selectedAction = DialogAction.POSITIVE
                dismissWithAction()
            }
        }

        return view
    }

    override val params: DialogParams
        get() {
            val title = MiscHelpers.getStringFromFragment(R.string.app, this)
            // A missing or non-string "duration" argument throws. The value is cut to whole hours,
            // so 90 minutes shows 1.
            val duration = AppContext.context.getString(
                R.string.account_created_hours,
                CommonUtils.parseIsoDuration(
                    requireNotNull(requireArguments().get("duration") as? String) {
                        "Bundle.getValue(duration) returned null"
                    }
                ).toLong(DurationUnit.HOURS).toInt()
            )
            val positive = MiscHelpers.getStringFromFragment(R.string.cancel, this)
            // There is no negative button, only the positive one.
            return DialogParams(title, duration, positive, negative = null, layResId = R.layout.view_progress)
        }
}
