package app.compass;

import app.location.updates.LocationUpdate;
import app.navigation.BaseViewModel;

import kotlinx.coroutines.flow.StateFlow;

/**
 * The compass screen's view model as its binding and fragment see it: the dial's data, the bearing
 * to the target and the last orientation reading, and the listening calls.
 */
public abstract class BaseCompassViewModel extends BaseViewModel {

    public abstract void startListening();

    public abstract void stopListening();

    public abstract void startDelayedUpdate();

    public abstract void disposeListener();

    /** The compass model's units changed while this listens. */
    public void onUnitsChanged() {
    }

    /** The current and target coordinates and the distance between them. */
    public abstract StateFlow<CompassDataView> getCompassData();

    /** The bearing from the current position to the target in degrees, or null without both. */
    public abstract StateFlow<Integer> getCurrentLocationFlow();

    /** The last orientation reading, or null before the first. */
    public abstract StateFlow<LocationUpdate> getLastLocationUpdate();
}
