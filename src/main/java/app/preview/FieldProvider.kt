package app.preview

import androidx.fragment.app.Fragment

/**
 * Returns the captured fragment for every kind.
 */
class FieldProvider(
    val kind: Int,
    val fragment: Fragment
) : () -> Any? {

    /**
     * Never null, since the fragment parameter is non-null.
     */
    override fun invoke(): Any? =
        when (kind) {
            0 -> fragment
            else -> fragment
        }
}
