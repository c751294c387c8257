/*
 * Shows the "items" argument as a list and reports the picked string as "selectedValue".
 */
package app.dialogs

import androidx.core.os.bundleOf
import app.dialog.action.ButtonAction
import app.dialog.action.DialogAction
import app.dialog.action.BaseDialogFragment
import app.dialog.action.DialogParams
import com.melralor.gps.coordinates.lite.R

class SelectionDialog : BaseDialogFragment() {
    override fun getParams() =
        DialogParams(
            title = getArgument("title"),
            negativeText = getStringFromFragment(R.string.cancel),
            items = getArgument<List<String>>("items"),
        )

    override fun getResultBundle(action: DialogAction) = bundleOf(
        "selectedValue" to ((action as? ButtonAction)?.run {
            getArguments()?.getStringArrayList("items")?.getOrNull(kind)
        }),
    )
}
