package app.quanovo

import android.net.Uri
import app.location4.SavedLocationDataCompat
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.saved.SavedViewModelImpl

suspend fun importFile(viewModel: SavedViewModelImpl, gpxFileUri: Uri) {
        // getOrThrow folds both import and parse failures into one Result, posted with the same
        // message.
        val result = runCatching {
            // Processing runs only after the import succeeds.
            val file = viewModel.fileStorage.importUri(gpxFileUri).getOrThrow()
            val savedItems: List<SavedLocationDataCompat> = viewModel.gpsExportService.processFile(file).getOrThrow()
            savedItems
        }
        result.onSuccess { savedItems ->
            collectItems(viewModel, savedItems)
        }
        result.exceptionOrNull()?.let { e ->
            viewModel.postError(viewModel.getString(R.string.unable_to_parse_file), e)
        }
    }
