package frontscreen

import com.melralor.gps.coordinates.lite.ui.front.FrontFragment
import app.location.reader.ServiceState

/** The front screen's reaction to the reader's state: without permission, it asks for it. */
class FrontStateCoroutine(private val fragment: FrontFragment) {
    suspend fun execute(state: ServiceState) {
        if (state == ServiceState.NoPermission && fragment.locationPermissionHandler.awaitPermissionResult()) {
            // Granted: the reader starts its source now that it may.
            fragment.locationReader.start()
        }
    }
}
