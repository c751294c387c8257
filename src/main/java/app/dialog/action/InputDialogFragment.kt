/*
 * Single-line text-entry dialog. Its title, positive label, initial text, input type and hint all
 * come from the arguments, and the positive label falls back to the OK string. Its result bundle
 * is new rather than the arguments, and holds only the trimmed text and "additionalArgs"; the base
 * class then adds the action.
 */
package app.dialog.action

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.R.layout
import com.melralor.gps.coordinates.lite.R.string
import app.ui.util.MiscHelpers
import androidx.core.os.bundleOf

class InputDialogFragment : BaseDialogFragment() {
    override fun getParams(): DialogParams {
        return DialogParams(
            title = requireArguments().getValue("title"),
            negativeText = MiscHelpers.getStringFromFragment(string.ui_cancel, this),
            positiveText = requireArguments().getValueOrNull("positiveButtonText")
                ?: MiscHelpers.getStringFromFragment(string.action_ok, this),
            layoutRes = layout.dialog_text_input_halo
        )
    }

    override fun inflateContentView(activity: FragmentActivity): View? {
        val rootView = super.inflateContentView(activity)
        rootView?.let {
            // The `!!` calls mean the layout must contain both the editText and inputField ids.
            val editText = it.findViewById<TextInputEditText>(R.id.editText)!!
            editText.setText(requireArguments().getValueOrNull<String>("text"), TextView.BufferType.NORMAL)
            editText.setInputType(requireArguments().getValue("inputType"))
            val inputField = it.findViewById<TextInputLayout>(R.id.inputField)!!
            inputField.hint = requireArguments().getValue<String>("hint")
        }
        return rootView
    }

    override fun getResultBundle(action: DialogAction): Bundle {
        // Example: "  abc " gives "abc", while "   " or a missing dialog gives null. The text is
        // read for every action, including cancel.
        val text = (dialog?.findViewById<EditText>(R.id.editText)?.editableText?.toString()
            ?.trim()
            ?.takeUnless { it.isBlank() })
        // A new bundle, so no other argument is passed back with the result.
        return bundleOf(
            "text" to text,
            "additionalArgs" to requireArguments().getValue<Any>("additionalArgs"),
        )
    }
}
