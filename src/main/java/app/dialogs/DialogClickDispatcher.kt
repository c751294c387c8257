package app.dialogs

import android.content.DialogInterface
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

class DialogClickDispatcher(
    val target: Fragment,
    val kind: Int,
): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        // The target must match kind, or the cast throws ClassCastException. (The other kind, a
        // copy of a library dialog's internal listener, is left to the library.)
        when(kind) {
            0 -> {
                with(target as SortChoiceDialog) {
                    // Kind 0 stores the tapped index as currentSelection.
                    requireArguments().putAll(
                        bundleOf("currentSelection" to which)
                    )
                }
            }
        }
    }
}
