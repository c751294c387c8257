package app.dialogs

import androidx.core.os.bundleOf
import app.dialog.action.DialogAction
import app.dialog.action.DialogParams

class OptionsDialog : ArgumentsDialog() {
    override fun buildConfig() =
        DialogParams(
            title = getArgument("title"),
            negativeButton = getStringFromFragment(R.string.cancel),
            items = getArgument("items"),
        )

    /**
     * Every button returns only the caller's additionalArgs. The picked item is not part of this
     * bundle.
     */
    override fun buildResult(action: DialogAction) =
        bundleOf("additionalArgs" to getArgument<Any>("additionalArgs"))
}
