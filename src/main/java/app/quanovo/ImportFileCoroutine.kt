/*
 * Reads a file from a content Uri, parses it through the export service and hands the parsed
 * places to the view model.
 */
package app.quanovo

import android.net.Uri
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.saved.SavedViewModelImpl

suspend fun importFile(viewModel: SavedViewModelImpl, gpxFileUri: Uri) {
        val result = runCatching {
            // getOrThrow turns a failed Result into an exception, so runCatching stops here and
            // skips parsing, and one parse error is posted below.
            val file = viewModel.fileManager.importUri(gpxFileUri).getOrThrow()
            val results = viewModel.gpsExportService.processFile(file).getOrThrow()
            // The places go to the screen, which asks before they are saved (collectItems).
            viewModel.mapLocations(results)
        }
        result.exceptionOrNull()?.let { e ->
            viewModel.postError(viewModel.getString(R.string.unable_to_parse_file), e)
        }
    }
