/*
 * Uses BaseDialogFragment's hooks: the params choose the layout and buttons, inflation seeds the
 * picker, and the result hook reads it back.
 */
package pickers

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import app.dialog.action.BaseDialogFragment
import app.dialog.action.DialogAction
import app.dialog.action.DialogParams
import app.ui.util.MiscHelpers
import com.melralor.gps.coordinates.lite.R
import com.quanoria.android.apps.text.photo.lib.android.ui.dialog.MColorPicker

/**
 * The colour picker of the style editor: an [MColorPicker] that starts at the argument "color";
 * the colour picked comes back under "color".
 */
class ColorPickerDialogFragment : BaseDialogFragment() {
    /**
     * The title and button texts come from string resources, and the layout holds the colorPicker
     * view.
     */
    override fun getParams() = DialogParams(
        title = MiscHelpers.getStringFromFragment(R.string.style_editor_color, this),
        positiveText = MiscHelpers.getStringFromFragment(R.string.action_ok, this),
        negativeText = MiscHelpers.getStringFromFragment(R.string.ui_cancel, this),
        layoutRes = R.layout.dialog_color_picker
    )

    override fun inflateContentView(activity: FragmentActivity): View? = super.inflateContentView(activity)?.also {
        // The !! throws if the layout lacks the picker. A missing "color" argument reads as 0.
        it.findViewById<MColorPicker>(R.id.colorPicker)!!.color = requireArguments().getInt("color")
    }

    /**
     * Reads from the live dialog; if the dialog or the picker is gone, "color" is stored as null.
     */
    override fun getResultBundle(action: DialogAction): Bundle =
        bundleOf("color" to dialog?.findViewById<MColorPicker>(R.id.colorPicker)?.color)
}
