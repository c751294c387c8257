package app.ui.util

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.dialog.action.InfoMessageDialogFragment

/** Shows dialogs in a fragment's child manager and carries their results back under their tag. */
object DialogHelper {
    /** Sends [bundle] to the listener that [registerBundleResultListener] set for [key]. */
    fun setDialogResult(dialog: Fragment, key: String, bundle: Bundle) =
        dialog.parentFragmentManager.setFragmentResult(key, bundle)

    /** Calls [listener] with each result sent under [key] by a dialog shown in [fragment]. */
    fun registerBundleResultListener(fragment: Fragment, key: String, listener: (String, Bundle) -> Unit) =
        fragment.childFragmentManager.setFragmentResultListener(key, fragment) { resultKey, bundle -> listener(resultKey, bundle) }

    /** Shows [title] and [message] under [tag], reusing a dialog already shown under it. */
    fun showDialog(owner: Fragment, tag: String, title: String, message: String) {
        val fragmentManager = owner.childFragmentManager
        val dialog = fragmentManager.findFragmentByTag(tag) as InfoMessageDialogFragment?
            ?: InfoMessageDialogFragment().apply { arguments = bundleOf("title" to title, "message" to message) }
        dialog.show(fragmentManager, runCatching { owner.viewLifecycleOwner }.getOrDefault(owner), tag)
    }
}
