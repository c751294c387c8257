/*
 * Turns device location, compass model points and orientation updates into StateFlows for the
 * compass screen. onLocationChanged feeds currentLocation, a unit change re-reads the model's
 * current and target points, and compassData combines all three flows in viewModelScope.
 * startListening and stopListening work as a pair: the first registers this with the location
 * client, the model's listener list and the orientation registry, and the second undoes all three.
 * startDelayedUpdate begins orientation updates and disposeListener ends them.
 */
package app.compass

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.billing.SwitchedLambda
import app.compass.model.CompassModel
import app.format.MeasureBuffer
import app.front.coroutines.FrontLambdaFunction
import app.location.LatLng2
import app.location.LocationData
import app.location.reader.LocationListener
import app.location.reader.LocationReaderManager
import app.location.reader.ServiceState
import app.location.updates.LocationUpdate
import app.location.updates.LocationUpdateListener
import app.ui.layout.OrientationTabMediator
import app.ui.util.MiscHelpers
import com.google.android.gms.location.DeviceOrientationListener
import com.google.android.gms.location.FusedOrientationProviderClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import kotlin.time.Duration.Companion.seconds

class CompassViewModel(stateHandle: SavedStateHandle) : BaseCompassViewModel(), LocationUpdateListener, LocationListener {

    val formatter = MeasureBuffer(4)
    private val listenerRegistry = OrientationTabMediator(2)

    /**
     * Throws at construction if the location manager has no instance yet.
     */
    private val locationClient = requireNotNull(LocationReaderManager.instance)
    private val compassModel = CompassModel.instance

    /**
     * Starts from the client's last known location, so the flows have a value before the first
     * callback.
     */
    private val currentLocation = MutableStateFlow(locationClient.lastLocation)

    /**
     * Read once from saved state; it is null when no target was stored under that key.
     */
    val targetLatLng = stateHandle.get<LatLng2?>("targetLatLng")

    private val currentPoint = MutableStateFlow(compassModel.currentPoint)

    private val targetPoint = MutableStateFlow(compassModel.targetPoint)

    private val currentLocationFlow = MiscHelpers.mapFlow(viewModelScope, currentLocation, SwitchedLambda(19, this))

    private val lastLocationUpdate = MutableStateFlow<LocationUpdate?>(null)

    /**
     * Recomputed whenever any of the three inputs changes. getCompassData casts the result to
     * StateFlow<CompassDataView> without a check.
     */
    private val compassData = MiscHelpers.combineThreeFlows(
        viewModelScope,
        currentLocation,
        currentPoint,
        targetPoint,
        FrontLambdaFunction(this, 1)
    )

    override fun onLocationUpdate(update: LocationUpdate) {
        lastLocationUpdate.value = update
    }

    override fun onLocationChanged(location: LocationData) {
        currentLocation.value = location
    }

    override fun onUnitsChanged() {
        // A StateFlow ignores a value equal to its current one, so re-reading unchanged points
        // emits nothing downstream.
        currentPoint.value = compassModel.currentPoint
        targetPoint.value = compassModel.targetPoint
    }

    override fun onStateChanged(state: ServiceState) {
        // noop
    }

    override fun startDelayedUpdate() {
        viewModelScope.launch {
            val delay = 0.2.seconds
            listenerRegistry.requestSensorUpdates(delay)
        }
    }

    override fun disposeListener() {
        listenerRegistry.removeSensorUpdates()
    }

    override fun startListening() {
        listenerRegistry.handle = WeakReference(this)
        // The cast fixes which of this class's two listener types is passed to the client.
        locationClient.addOnChangeListener(this as LocationListener)

        compassModel.listeners.add(this)
        // A unit changed while this did not listen (the screen on the back stack) is read again.
        onUnitsChanged()
    }

    override fun stopListening() {
        // Only clears the registry's handle. stopListening itself never calls removeSensorUpdates;
        // disposeListener does.
        listenerRegistry.handle = WeakReference(null)
        locationClient.removeOnChangeListener(this as LocationListener)

        compassModel.listeners.remove(this)
    }

    @Suppress("UNCHECKED_CAST")
    override fun getCompassData() = compassData as StateFlow<CompassDataView>
    @Suppress("UNCHECKED_CAST")
    override fun getCurrentLocationFlow() = currentLocationFlow as StateFlow<Int?>
    override fun getLastLocationUpdate() = lastLocationUpdate
}

/** The name the compass screen looks its view model up by. */
typealias CompassViewModelImpl = CompassViewModel
