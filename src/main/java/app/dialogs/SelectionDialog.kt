package app.dialogs

import androidx.core.os.bundleOf
import app.dialog.action.ButtonAction
import app.dialog.action.DialogAction
import app.dialog.action.DialogParams

class SelectionDialog : ListDialogBase() {
    override fun buildConfig() =
        DialogParams(
            title = getArgument("title"),
            negativeButton = getStringFromFragment(R.string.cancel),
            items = getArgument<List<String>>("items"),
        )

    /**
     * The ButtonAction kind serves as an index into the "items" argument.
     */
    override fun buildResult(action: DialogAction) = bundleOf(
        "selectedValue" to ((action as? ButtonAction)?.run {
            // Non-button actions, a missing list and an out-of-range kind all give a null
            // selectedValue.
            getArguments()?.getStringArrayList("items")?.getOrNull(kind)
        }),
    )
}
