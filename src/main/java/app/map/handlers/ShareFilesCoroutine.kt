/*
 * Exports GPS files for one saved location, with the given offset. Success sends a share intent
 * built from the export result and a title to the view model's navigation. Failure posts an error
 * instead.
 */
package app.map.handlers

import app.location4.SavedLocationData
import app.intent.ShareIntentInitializer
import com.melralor.gps.coordinates.lite.ui.map.MapViewModelImpl

internal class ShareFilesCoroutine(
    private val viewModel: MapViewModelImpl,
    private val request: SavedLocationData,
    private val offset: Int,
) {
    suspend operator fun invoke() {
        val result = with(viewModel.sourceProvider) {
            exportGpsFiles(listOf(request), offset)
        }
        result.getOrNull()?.let { value ->
            viewModel.intentGenerator.run {
                val title = viewModel.getString(2132017959)
                // The two parts of the result's pair become the initializer's first two arguments,
                // in order.
                viewModel.onNavigationIntent(createIntent(ShareIntentInitializer(value.first, value.second, title, this)))
            }
        }
        result.exceptionOrNull()?.let { exception ->
            viewModel.postError(viewModel.getString(2132017609), exception)
        }
    }
}
