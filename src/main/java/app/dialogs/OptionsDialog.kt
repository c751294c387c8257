/*
 * Shows argument-supplied items under an argument title, with only a cancel button.
 */
package app.dialogs

import androidx.core.os.bundleOf
import app.dialog.action.DialogAction
import app.dialog.action.BaseDialogFragment
import app.dialog.action.DialogParams
import com.melralor.gps.coordinates.lite.R

class OptionsDialog : BaseDialogFragment() {
    override fun getParams() =
        DialogParams(
            title = getArgument("title"),
            negativeText = getStringFromFragment(R.string.cancel),
            items = getArgument("items"),
        )

    /**
     * The action is ignored: every result carries back just the caller's "additionalArgs".
     */
    override fun getResultBundle(action: DialogAction) =
        bundleOf("additionalArgs" to getArgument<Any>("additionalArgs"))
}
