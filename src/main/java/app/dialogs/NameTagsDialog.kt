/*
 * Lets the user edit a name and tags, prefilled from the "name" and "tags" arguments, and returns
 * both with the caller's "additionalArgs" bundle passed back unchanged.
 */
package app.dialogs

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import app.dialog.action.DialogAction
import app.dialog.action.BaseDialogFragment
import app.dialog.action.DialogParams
import com.melralor.gps.coordinates.lite.R

class NameTagsDialog : BaseDialogFragment() {
    override fun getParams() =
        DialogParams(
            title = getStringFromFragment(R.string.text_tag_unified),
            positiveText = getStringFromFragment(R.string.ok),
            negativeText = getStringFromFragment(R.string.cancel),
            items = null,
            layoutRes = R.layout.dialog_name_tags,
        )

    override fun inflateContentView(activity: FragmentActivity): View? {
        val rootView = super.inflateContentView(activity) ?: return null
        val nameEt: EditText = rootView.findViewById(R.id.name_et)!!
        // A missing or non-String argument becomes null, which leaves the field empty.
        nameEt.setText(requireArguments().get("name") as? String)

        val tagsEt: EditText = rootView.findViewById(R.id.tag_et)!!
        tagsEt.setText(requireArguments().get("tags") as? String)

        return rootView
    }

    /**
     * Reads from the shown dialog, so if the dialog is gone both name and tags come back null.
     */
    override fun getResultBundle(action: DialogAction): Bundle {
        val nameEt: EditText? = dialog?.findViewById(R.id.name_et)

        // Blank input becomes null, so "   " gives no name, while other text is kept as typed,
        // surrounding spaces included.
        val name = nameEt?.editableText?.toString().takeUnless { it.isNullOrBlank() }

        val tagsEt: EditText? = dialog?.findViewById(R.id.tag_et)
        val tags = tagsEt?.editableText?.toString().takeUnless { it.isNullOrBlank() }

        return bundleOf("additionalArgs" to getArgument<Bundle>("additionalArgs"), "name" to name, "tags" to tags)
    }
}
