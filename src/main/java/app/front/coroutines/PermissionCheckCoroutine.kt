/*
 * Applies the same permission and GPS gate as LocationPermissionCoroutine. Afterwards it reads a
 * bare coordinate through LocationReadCoroutine and hands it to the given FrontActionHandler,
 * rather than loading formatted location info.
 */
package app.front.coroutines

import app.location.reader.isEnabled
import com.melralor.gps.coordinates.lite.ui.front.FrontFragment

class PermissionCheckCoroutine(
    private val fragment: FrontFragment,
    private val callback: FrontActionHandler
) {
    suspend fun execute() {
        // If either check fails, require throws inside runCatching, so the handler is never
        // invoked and no error is shown.
        runCatching {
            val requirePermissions = fragment.locationReader.params.type.isEnabled()
            if (requirePermissions) {
                require(fragment.locationPermissionHandler.awaitPermissionResult())
                require(fragment.gpsEnabledHandler.enable())
            }
            fragment.viewModel.launchWithLoading {
                LocationReadCoroutine(fragment, callback).execute()
            }
        }
    }
}
