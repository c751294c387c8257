package app.dialogs

import android.widget.CompoundButton
import com.google.android.material.chip.Chip

/**
 * Kind 0 expects a no-argument lambda as target. Any other kind expects a Chip and forwards to its
 * m0.
 */
class CheckedChangeDispatcher(
    val kind: Int,
    val target: Any,
): CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(v: CompoundButton, checked: Boolean) {
        when(kind) {
            0 -> {
                (target as () -> Any?).invoke()
            }
            else -> {
                with(target as Chip) {
                    m0?.onCheckedChanged(v, checked)
                }
            }
        }
    }
}
