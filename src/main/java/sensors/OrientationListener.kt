package sensors

import app.location.updates.LocationUpdate
import app.location.updates.LocationUpdateListener
import app.ui.layout.OrientationTabMediator
import com.google.android.gms.location.DeviceOrientation
import com.google.android.gms.location.DeviceOrientationListener

/**
 * The fused orientation listener of an OrientationTabMediator: hands each reading's heading to the
 * listener the mediator holds, while it holds one.
 */
class OrientationListener(
    private val kind: Int,
    private val mediator: OrientationTabMediator,
) : DeviceOrientationListener {

    override fun onDeviceOrientationChanged(orientation: DeviceOrientation) {
        val listener = mediator.handle.get() as LocationUpdateListener? ?: return
        listener.onLocationUpdate(LocationUpdate(orientation.headingDegrees))
    }
}
