package app.routing

import android.os.Bundle
import app.dialog.action.DialogAction
import app.dialog.action.NegativeAction
import app.dialog.action.PositiveAction

// kind 0 runs the callback on a positive action, 1 and 2 on any action, anything else on a negative action.
class ResultCallbackAdapter(
    val kind: Int,
    val callback: () -> Any?,
) : (DialogAction, Bundle) -> Unit {

    override fun invoke(
        action: DialogAction,
        params: Bundle,
    ) {
        when (kind) {
            0 -> if (action == PositiveAction) callback()
            // Kinds 1 and 2 run the callback whatever action arrives, including ones that are
            // neither positive nor negative.
            1, 2 -> callback()
            else -> {
                val onSkip = callback
                if (action == NegativeAction) {
                    onSkip()
                }
            }
        }
    }
}
