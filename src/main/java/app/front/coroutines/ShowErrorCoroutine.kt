/*
 * Shows the GPS connection guide. Only if that call returns a failed Result does it report the
 * exception in an error message fragment with the internal-error text.
 */
package app.front.coroutines

import app.ui.util.MiscHelpers
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.front.FrontFragment

class ShowErrorCoroutine(private val fragment: FrontFragment) {

    suspend fun execute() {
        val error = fragment.showGpsConnectionGuide().exceptionOrNull()
        if (error != null) {
            MiscHelpers.showErrorMessageFragment(
                fragment,
                MiscHelpers.getStringFromFragment(R.string.error_internal, fragment),
                error
            )
        }
    }
}
