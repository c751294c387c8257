/*
 * Navigation listener that reports true to its callback when the destination is styleLoader or
 * saveLoader, and false for any other destination.
 */
package app.draw

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.melralor.gps.coordinates.lite.R

class StateListener(private val onStateChange: (Boolean) -> Unit) :
    NavController.OnDestinationChangedListener {

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        val isLoading = when (destination.id) {
            R.id.styleLoader,
            R.id.saveLoader -> true
            else -> false
        }

        // This is invoked on each destination change, even when the value matches the previous
        // one.
        onStateChange(isLoading)
    }
}
