/*
 * Asks the platform's LocationManager whether location is enabled; when the service is
 * unavailable, the null result compares unequal to true, so it reports false.
 */
package app.device

import android.content.Context
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

/** Whether the device's location (GPS) is switched on. */
object ConnectivityChecker {
    fun isConnected(context: Context): Boolean =
        ContextCompat.getSystemService(context, LocationManager::class.java)
            ?.let { LocationManagerCompat.isLocationEnabled(it) } == true
}
