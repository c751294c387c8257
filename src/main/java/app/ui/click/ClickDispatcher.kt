package app.ui.click

import android.view.View
import app.about.LegalFragment
import app.dialog.action.DialogAction
import app.dialogs.ResultImageDialog

/** Click listener whose behaviour is picked by [action]; [target] is the object the click acts on. */
class ClickDispatcher(
    val action: Int,
    val target: Any
) : View.OnClickListener {

    /**
     * Each action code expects a fixed target type; a mismatched pair throws ClassCastException on
     * click. The other codes wait in ClickDispatcherOutOfBuild.kt.
     */
    override fun onClick(v: View) {
        when (action) {
            4 -> (target as ResultImageDialog).dismiss()
            8 -> {
                val fragment = target as LegalFragment
                // Set before closeDialog so the dialog closes with POSITIVE already recorded.
                fragment.result = DialogAction.PositiveAction
                fragment.closeDialog()
            }
            else -> error("ClickDispatcher action $action is not in the build (ClickDispatcherOutOfBuild.kt)")
        }
    }
}
