package pickers

import android.os.Bundle
import androidx.core.os.bundleOf
import app.dialog.action.BaseDialogFragment
import app.dialog.action.ButtonAction
import app.dialog.action.DialogAction
import app.dialog.action.DialogParams
import app.ui.util.MiscHelpers
import com.melralor.gps.coordinates.lite.R

/**
 * The text style choice of the style editor: normal, bold, italic or both, in the order of
 * Typeface's styles; the one chosen comes back under "typeface".
 */
class FontDialogFragment : BaseDialogFragment() {
    override fun getParams() = DialogParams(
        title = MiscHelpers.getStringFromFragment(R.string.style_editor_text_style, this),
        items = resources.getStringArray(R.array.style_editor_text_styles).toList()
    )

    override fun getResultBundle(action: DialogAction): Bundle = bundleOf("typeface" to (action as? ButtonAction)?.kind)
}
