package app.map.handlers

import app.location2.LocationDataWithDistance
import app.navigation.BaseViewModel
import kotlinx.coroutines.flow.StateFlow

/**
 * The view model of the map screen, as its binding (MapScreenBinding) reads it.
 */
abstract class MainViewModel : BaseViewModel() {
    /** Picks the expand button's icon. */
    abstract val flagHolder: StateFlow<Boolean>

    /** The shown place's texts with its distance from the current reading. */
    abstract val locationFlow: StateFlow<LocationDataWithDistance?>
}
