/*
 * Saves a photo for the location through clockHelper. On success the result is emitted on
 * eventFlow. On failure an error message is posted along with the exception.
 */
package app.front.coroutines

import app.location4.LocationData2
import com.melralor.gps.coordinates.lite.ui.front.FrontViewModelImpl
import java.io.File

internal suspend fun FrontViewModelImpl.saveLocation(

    directory : File,

    timeout : Long?,

    location : LocationData2) {

    clockHelper.savePhoto(directory, timeout, location)
        .onSuccess {
            eventFlow.emit(it)
        }.onFailure {
            postError(getString(2132018413), it)
        }
}
