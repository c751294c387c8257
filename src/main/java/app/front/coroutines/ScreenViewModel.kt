package app.front.coroutines

import app.location.LatLngString
import app.location.LocationData
import app.location.reader.ServiceState
import app.location2.LocationDataView
import app.location4.DrawResultWithLocationData
import app.location4.LocationData2
import app.location4.LocationDataParams
import app.location4.LocationMode
import app.navigation.BaseViewModel
import java.io.File
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The view model of the front screen: the current reading, its texts in the chosen coordinate
 * format, and the actions of the screen's buttons and dialogs.
 */
abstract class ScreenViewModel : BaseViewModel() {
    /** The latest reading. */
    abstract val locationFlow: StateFlow<LocationData?>

    /** The coordinate format of the page shown. */
    abstract val formatFlow: StateFlow<LocationMode>

    /** The reading's texts, with the coordinates in the chosen format. */
    abstract val coordinatesFlow: StateFlow<LocationDataView?>

    /** The age of the reading. */
    abstract val timeFlow: StateFlow<String>

    abstract val stateFlow: StateFlow<ServiceState>

    /** A saved photo with its place, for the photo dialog. */
    abstract val eventFlow: SharedFlow<DrawResultWithLocationData>

    /** A place to open. */
    abstract val updateEvents: SharedFlow<LocationData>

    /** The screen is ready for its tutorial. */
    abstract val tutorialEvents: SharedFlow<Unit>

    abstract fun setCoordinateFormat(format: LocationMode)

    abstract fun exportLocation(file: File, timeout: Long?, locationData: LocationData2)

    abstract fun shareLocation(locationData: LocationData2, params: LocationDataParams)

    abstract fun importLatLng(latLngString: LatLngString)

    abstract fun onStart()
    abstract fun onStop()
    abstract fun onResume()
    abstract fun onPause()

    override fun onShow() = onStart()
    override fun onHide() = onStop()
}
