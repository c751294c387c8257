package app.quanovo

import app.location4.LocationData2
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.saved.SavedViewModelImpl
import java.io.File

suspend fun SavedViewModelImpl.exportLocation(
    bitmap: File,
    styleId: Long?,
    locationData: LocationData2,
) {
    // On success the result is emitted to messages; on failure only an error is posted.
    photoDialogHelper.savePhoto(bitmap, styleId, locationData)
        .onSuccess { _messages.emit(it) }
        .onFailure { postError(getString(R.string.export_rooms_to_db_error), it) }
}
