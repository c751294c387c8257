package app.map.handlers

import app.filter.FilterItem
import app.location.LatLng2
import app.location.LatLngString
import app.location2.LocationDataWithDistance
import app.location4.DrawResultWithLocation
import app.location4.LocationData2
import app.location4.LocationDataParams
import app.location4.SavedLocationData
import app.navigation.BaseViewModel
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import java.io.File
import mapscreen.EventAccumulator

/**
 * The view model of the map screen, as its binding (MapScreenBinding) and MapFragment read it.
 */
abstract class MainViewModel : BaseViewModel() {
    /** Picks the expand button's icon. */
    abstract val flagHolder: StateFlow<Boolean>

    /** The shown place's texts with its distance from the current reading. */
    abstract val locationFlow: StateFlow<LocationDataWithDistance?>

    /** The places to mark on the map with the shown one. */
    abstract fun getCommands(): StateFlow<Pair<List<LocationData2>, LocationData2?>?>

    abstract fun getUiState(): StateFlow<EventAccumulator.Data>

    /** A photo drawn for a place, for the photo dialog. */
    abstract fun getEvents(): SharedFlow<DrawResultWithLocation>

    /** Draws the place's texts on the photo in the style (its id) and hands the result to getEvents. */
    abstract fun savePhoto(file: File, id: Long?, locationData: LocationData2)

    abstract fun getFavoriteIds(): StateFlow<Set<FilterItem>>

    abstract fun getMapLayerEnabled(): StateFlow<Boolean>

    abstract fun updateLocationParams(locationData: LocationData2, params: LocationDataParams)

    abstract fun loadAddress(addressString: String)

    abstract fun loadPlace(place: LatLng2)

    abstract fun loadLatLng(latLngString: LatLngString)

    abstract fun setLocationData(locationData: LocationData2)

    abstract fun toggleMapLayer()

    abstract fun clearFavorites()

    abstract fun selectSavedLocation(savedLocation: LocationData2)

    abstract fun deleteLocation(savedLocation: SavedLocationData)

    /** Exports the place in the picker's format (its index) and hands the files to the share chooser. */
    abstract fun shareFiles(savedLocation: SavedLocationData, format: Int)
}
