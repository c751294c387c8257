package app.dialog

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Calls [listener] with each result of the dialog shown under [tag] in the fragment's parent
 * manager, where the photo dialogs are shown, while the fragment lives.
 */
fun setDialogResultListener(fragment: Fragment, tag: String, listener: (String, Bundle) -> Unit) =
    fragment.parentFragmentManager.setFragmentResultListener(tag, fragment) { key, bundle -> listener(key, bundle) }
