package bluetooth.location

import app.location.reader.ServiceState
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

/**
 * Hands the newest fix of each fused result to its source, unless the source is stopped.
 */
internal class LocationCallbackHolder(val owner: LocationSourceBase) : LocationCallback() {
    override fun onLocationResult(result: LocationResult) {
        if (owner.state != ServiceState.Stopped) {
            owner.dispatchLocation(result.locations.lastOrNull())
        }
    }
}
