package app.dialogs

import app.dialog.action.DialogParams
import app.format.DataFormatter
import app.location4.SortType
import app.ui.util.MiscHelpers
import m1.C_2

class SortChoiceDialog: BaseChoiceDialog() {

    lateinit var dataFormatter: DataFormatter

    override fun createParams() = DialogParams(
        title = MiscHelpers.getStringFromFragment(R.string.select_ordering, this),
        btnPositive = MiscHelpers.getStringFromFragment(R.string.ok, this),
        btnNegative = MiscHelpers.getStringFromFragment(R.string.cancel, this)
    )

    override fun createBuilder(activity: C_2): p7.b_2 {
        // Items follow SortType.entries order, so currentSelection is an index into that list.
        val items = SortType.entries.map { type ->
            dataFormatter.t2s(type)
        }.toTypedArray()

        // Throws IllegalArgumentException unless the caller supplied the initial index.
        val selection = requireNotNull(c0().get("currentSelection") as? Int) {
            "Bundle.getValue(currentSelection) returned null"
        }

        return super.createBuilder(activity).apply {
            // Tapping an item writes its index back to currentSelection.
            val listener = DialogClickDispatcher(this@SortChoiceDialog, 0)
            q(items, selection, listener)
        }
    }
}
