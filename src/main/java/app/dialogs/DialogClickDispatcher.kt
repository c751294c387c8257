package app.dialogs

import android.content.DialogInterface
import androidx.core.os.bundleOf
import m1.r

class DialogClickDispatcher(
    val target: r,
    val kind: Int,
): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        // The target must match kind, or the cast throws ClassCastException.
        when(kind) {
            0 -> {
                with(target as SortChoiceDialog) {
                    // Kind 0 stores the tapped index as currentSelection.
                    c0().putAll(
                        bundleOf("currentSelection" to which)
                    )
                }
            }
            else -> {
                with(target as T2.k_2) {
                    val view = p0(false)
                    m1?.setContentView(view)
                    B1?.also { w0(it) }
                }
            }
        }
    }
}
