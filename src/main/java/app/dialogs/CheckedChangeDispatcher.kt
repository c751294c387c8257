package app.dialogs

import android.widget.CompoundButton

/**
 * Kind 0 expects a no-argument lambda as target. (The other kind, a copy of Material Chip's
 * internal listener, is left to the library.)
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
        }
    }
}
