/*
 * Gates a location load behind the permission and GPS checks. It then runs LocationLoadCoroutine
 * inside the view model's loading wrapper, using the format the view model currently holds.
 */
package app.front.coroutines

import app.location.reader.isEnabled
import com.melralor.gps.coordinates.lite.ui.front.FrontFragment

class LocationPermissionCoroutine(
    private val fragment: FrontFragment,
    private val callback: (Any?) -> Unit
) {
    suspend fun execute() {
        // A refused permission or disabled GPS makes require throw; runCatching swallows that
        // exception, so the load is skipped without any message.
        runCatching {
            // The format is captured before the permission wait, so a change made while the prompt
            // is open is not used.
            val params = fragment.viewModel.formatFlow.value
            val requirePermissions = fragment.locationReader.params.type.isEnabled()
            if (requirePermissions) {
                require(fragment.locationPermissionHandler.awaitPermissionResult())
                require(fragment.gpsEnabledHandler.enable())
            }
            fragment.viewModel.launchWithLoading { LocationLoadCoroutine(fragment, callback, params).execute() }
        }
    }
}
