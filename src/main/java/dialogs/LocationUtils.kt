package dialogs

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.dialog.action.BaseDialogFragment
import app.dialog.action.DialogParams

/** Shows confirmation dialogs in a fragment; their results come back under their tag. */
object LocationUtils {
    /** Shows a confirmation dialog (kind [id]) under [tag]; [args] come back with the result. */
    fun showDialog(
        id: Int, args: Bundle?, tag: String, title: String?, message: String,
        positive: String, negative: String, fragment: Fragment
    ) = ConfirmDialog().apply {
        arguments = bundleOf("title" to title, "message" to message, "positive" to positive, "negative" to negative)
            .apply { args?.let { putAll(it) } }
    }.show(fragment.childFragmentManager, fragment.viewLifecycleOwner, tag)
}

class ConfirmDialog : BaseDialogFragment() {
    override fun getParams() = DialogParams(
        title = requireArguments().getString("title"),
        message = requireArguments().getString("message"),
        positiveText = requireArguments().getString("positive"),
        negativeText = requireArguments().getString("negative")
    )
}
