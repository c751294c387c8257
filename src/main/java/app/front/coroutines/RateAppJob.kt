/*
 * Converts a location into its saved form and persists it. On success it shows a message and
 * counts the save toward a rating prompt. On failure it posts an error.
 */
package app.front.coroutines

import androidx.lifecycle.lifecycleScope
import app.conversion.toSavedLocation
import app.lifecycle2.AppLifecycleTracker
import app.location4.LocationData2
import app.location4.LocationDataParams
import app.location4.SavedLocationData
import app.rating.RateStorage
import app.rating.requestRateDialog
import app.storage.LocationConverter
import com.melralor.gps.coordinates.lite.ui.front.FrontViewModelImpl
import kotlinx.coroutines.launch

internal suspend fun FrontViewModelImpl.rateApp(

    location : LocationData2,
    params : LocationDataParams) {

    val converted = location.toSavedLocation(params)

    // The flag is true only when the location is not already a SavedLocationData.
    LocationConverter.persist(dataManager, converted, location !is SavedLocationData)
        .onSuccess {

            emit(messageEvents, getString(2132017785))

            (locationHelper as AppLifecycleTracker).currentActivity?.let { activity ->
                val service = (recommendationViewer.store as RateStorage)
                // The count only grows when a current activity exists. Saves made with no activity
                // do not count.
                service.incrementNumberOfActions()
                // With a threshold of 3, the counts go 1, 2, 3, then the prompt appears and the
                // count is cleared, so roughly every third save asks for a rating.
                if (service.getNumberOfActions() >= 3) {
                    service.clearNumberOfActions()
                    // The dialog request runs in the activity's lifecycle scope, so it is
                    // cancelled if that activity is destroyed.
                    activity.lifecycleScope.launch {
                        requestRateDialog(service, activity)
                    }
                }
            }
        }.onFailure {
            postError(getString(2132017639), it)
        }
}
