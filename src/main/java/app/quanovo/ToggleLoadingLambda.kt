/*
 * Emits loading true, uploads through the data manager, posts an error if the upload fails, then
 * emits loading false after a 100 ms pause.
 */
package app.quanovo

import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.saved.SavedViewModelImpl
import kotlinx.coroutines.delay

suspend fun SavedViewModelImpl.toggleLoading() {
    _loading.emit(true)

    val syncResult = dataManager.upload()
    syncResult?.onFailure {
        postError(
            getString(R.string.error_syncing_records),
            it
        )
    }

    delay(100L)

    _loading.emit(false)
}
