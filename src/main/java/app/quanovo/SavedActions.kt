package app.quanovo

import app.filter.FilterItem
import android.net.Uri
import app.location4.DrawResultWithLocation
import app.location4.LocationData2
import app.location4.LocationDataParams
import app.location4.SavedLocationData
import app.location4.SavedLocationDataCompat
import app.location4.SortType
import app.navigation.BaseViewModel
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import java.io.File

/**
 * State and actions that SavedFragment expects from its view model (the members whose jobs are not
 * built yet wait in SavedViewModelImplOutOfBuild.kt). The view model observes its
 * sources only while the screen is shown.
 */
abstract class SavedActions : BaseViewModel() {

    abstract val filters: StateFlow<Set<FilterItem>>

    abstract val loading: StateFlow<Boolean>

    // The saved places, before sorting and filtering
    abstract val selectedLatLng: StateFlow<List<SavedLocationData>?>

    // The sorted, filtered rows of the list
    abstract val uiState: StateFlow<Any?>

    // The places read from an imported file, to be confirmed before they are saved
    abstract val events: SharedFlow<List<SavedLocationDataCompat>>

    // A place's drawn photo, for the photo dialog
    abstract val messages: SharedFlow<DrawResultWithLocation>

    // Draws the place's texts on the photo in the style and hands the result to messages
    abstract fun attachFile(file: File, takenAt: Long?, locationData: LocationData2)

    // Shares the place's drawn photo
    abstract fun selectLocation(savedLocation: SavedLocationData)

    abstract fun refresh()

    abstract fun setSortType(sortType: SortType)

    abstract fun startObserving()

    abstract fun stopObserving()

    abstract fun clearFilters()

    abstract fun updateLocation(locationData: LocationData2, params: LocationDataParams)

    abstract fun deleteAll()

    abstract fun deleteItem(item: SavedLocationData)

    // Exports the places in the picked format (index of the export picker) and shares the files
    abstract fun processLocations(index: Int, locationDataList: List<LocationData2>)

    abstract fun importLocations(savedLocations: List<SavedLocationDataCompat>)

    // Imports the places of the picked document
    abstract fun exportToUri(outUri: Uri)

    override fun onShow() {
        startObserving()
    }

    override fun onHide() {
        stopObserving()
    }
}
