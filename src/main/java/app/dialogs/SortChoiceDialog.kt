/*
 * Shows every SortType as a single-choice list with the current one preselected. The selected
 * index lives in the arguments under currentSelection. It must be an Int on creation, and
 * DialogClickDispatcher writes each tap back to the same key.
 */
package app.dialogs

import androidx.fragment.app.FragmentActivity
import app.dialog.action.BaseDialogFragment
import app.dialog.action.DialogParams
import app.format.DataFormatter
import app.location4.SortType
import app.ui.util.MiscHelpers
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.melralor.gps.coordinates.lite.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BaseDialogFragment::class)
class SortChoiceDialog: Hilt_SortChoiceDialog() {

    @Inject
    lateinit var dataFormatter: DataFormatter

    override fun getParams() = DialogParams(
        title = MiscHelpers.getStringFromFragment(R.string.select_ordering, this),
        positiveText = MiscHelpers.getStringFromFragment(R.string.ok, this),
        negativeText = MiscHelpers.getStringFromFragment(R.string.cancel, this)
    )

    override fun createBuilder(activity: FragmentActivity): MaterialAlertDialogBuilder {
        // Item positions follow SortType.entries declaration order, so the stored index is an
        // entries index.
        val items = SortType.entries.map { type ->
            dataFormatter.t2s(type)
        }.toTypedArray()

        // A missing or non-Int value throws IllegalArgumentException before the builder is made.
        val selection = requireNotNull(requireArguments().get("currentSelection") as? Int) {
            "Bundle.getValue(currentSelection) returned null"
        }

        return super.createBuilder(activity).apply {
            val listener = DialogClickDispatcher(this@SortChoiceDialog, 0)
            setSingleChoiceItems(items, selection, listener)
        }
    }
}
