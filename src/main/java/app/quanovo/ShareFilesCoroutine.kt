/*
 * Exports the given saved locations to a file and, on success, passes a share chooser intent to
 * the view model; on failure it posts a save error with the cause.
 */
package app.quanovo

import app.intent.ShareIntentInitializer
import app.location4.SavedLocationData
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.saved.SavedViewModelImpl

suspend fun shareFiles(viewModel: SavedViewModelImpl, files: List<SavedLocationData>, position: Int) {
        // The Result holds a pair whose two parts go unchanged into ShareIntentInitializer;
        // position is only passed on to exportGpsFiles.
        val result = viewModel.gpsExportService.exportGpsFiles(files, position)
        result.onSuccess { gpsFile ->
            val chooserIntent = viewModel.intentGenerator.createIntent(
                ShareIntentInitializer(
                    gpsFile.first, gpsFile.second, viewModel.getString(R.string.share_locations),
                    viewModel.intentGenerator
                )
            )
            viewModel.onNavigationIntent(chooserIntent)
        }
        result.exceptionOrNull()?.let { e ->
            viewModel.postError(viewModel.getString(R.string.error_saving_coordinates_to_file), e)
        }
    }
