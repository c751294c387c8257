package app.front.coroutines

import com.melralor.gps.coordinates.lite.ui.front.FrontFragment

class PermissionCheckCoroutine(
    private val fragment: FrontFragment,
    private val callback: FrontClickHandler
) {
    suspend fun execute() {
        // A refused permission or disabled GPS makes require throw, and runCatching swallows that,
        // so no read is launched and nothing is shown.
        runCatching {
            val requirePermissions = fragment.locationReader.params.source.isDeviceLocation()
            if (requirePermissions) {
                require(fragment.locationPermissionHandler.requestPermission())
                require(fragment.gpsEnabledHandler.ensureGpsEnabled())
            }
            fragment.viewModel.launchWithLoading {
                LocationReadCoroutine(fragment, callback).execute()
            }
        }
    }
}
