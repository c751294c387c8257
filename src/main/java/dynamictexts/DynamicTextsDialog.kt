package dynamictexts

import android.os.Bundle
import androidx.core.os.bundleOf
import app.dialog.action.BaseDialogFragment
import app.dialog.action.ButtonAction
import app.dialog.action.DialogAction
import app.dialog.action.DialogParams
import app.ui.util.MiscHelpers
import com.melralor.gps.coordinates.lite.R
import drawable.DynamicData

/**
 * The place's data texts that a style can show ("dynamicDataList"), by name; the key of the one
 * chosen comes back under "key".
 */
class DynamicTextsDialog : BaseDialogFragment() {
    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    private val dynamicData get() = requireArguments().get("dynamicDataList") as List<DynamicData>

    override fun getParams() = DialogParams(
        title = MiscHelpers.getStringFromFragment(R.string.style_editor_add_data, this),
        items = dynamicData.map { it.dataName }
    )

    override fun getResultBundle(action: DialogAction): Bundle =
        bundleOf("key" to (action as? ButtonAction)?.let { dynamicData[it.kind].key })
}
