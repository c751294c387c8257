package app.support

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController

/** Navigation helpers of the text-on-photo screens. */
object CursorUtils {
    /** The fragment's nav controller, or null when it is not in a nav host. */
    fun findNavControllerOrNull(fragment: Fragment): NavController? =
        runCatching { fragment.findNavController() }.getOrNull()
}
