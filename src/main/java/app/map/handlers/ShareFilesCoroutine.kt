package app.map.handlers

import app.location4.SavedLocationData
import app.support.CursorUtils
import com.melralor.gps.coordinates.lite.ui.map.MapViewModelImpl

internal class ShareFilesCoroutine(
    private val viewModel: MapViewModelImpl,
    private val request: SavedLocationData,
    private val offset: Int,
) {
    suspend operator fun invoke() {
        val result = with(viewModel.sourceProvider) {
            // The single request is passed as a list.
            exportGpsFiles(CursorUtils.toList(request), offset)
        }
        // On success the chooser gets both parts of the result; failure only shows an error.
        result.getOrNull()?.let { value ->
            viewModel.shareIntents.run {
                val title = context.getString(2132017959)
                viewModel.startActivity(createChooser(value.first, value.second, title))
            }
        }
        result.exceptionOrNull()?.let { exception ->
            viewModel.showError(viewModel.getString(2132017609), exception)
        }
    }
}
