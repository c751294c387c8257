/*
 * Calls checkMissingItems, pauses, then emits the missing-GPS message only when the state's source
 * is GpsDisabled.
 */
package app.connectivity

import app.location3.LocationState
import com.melralor.gps.coordinates.lite.R
import kotlinx.coroutines.delay

suspend fun ConnectivityViewModel.gpsDisabled() {
    ConnectivityViewModel.checkMissingItems(this)
    // Short pause before the state is read.
    delay(100)
    val info = stateFlow.value
    // A null state or any other source emits nothing.
    if (info?.source == LocationState.GpsDisabled) {
        val message = getString(R.string.missing_gps_data)
        messageEvents.emit(message)
    }
}
