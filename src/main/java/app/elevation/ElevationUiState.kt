package app.elevation

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import app.bitmap.StitchBitmapsCoroutine
import app.intent.ShareIntentInitializer
import app.intent.ShareIntents
import kotlinx.datetime.Clock
import share.ShareFile
import storage.BitmapFileWriter
import app.download.DownloadProgressView
import app.navigation.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The terrain radar's view model as its chart panel binding reads it.
 */
abstract class ElevationUiState : BaseViewModel() {
    abstract val loading: StateFlow<Boolean>
    abstract val saved: StateFlow<Boolean>
    abstract val error: StateFlow<Throwable?>
    abstract val subtitle: StateFlow<String?>
    abstract val title: StateFlow<String?>
    abstract val progress: StateFlow<DownloadProgressView?>

    /** Tile loads run while this is true. */
    val isLoading = MutableStateFlow(false)

    /** Tiles are fetched from the network only while online. */
    val isOnline = MutableStateFlow(true)

    /** Runs [block] on the view model's scope; a failure is posted as an error instead of thrown. */
    fun launchSafely(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch {
        runCatching { block() }.onFailure { postError(it.message, it) }
    }

    /**
     * Shares the chart: the pictures [block] makes (the chart's, then the map's; one that failed is
     * left out) go on one PNG in the app's files, shared through FileStorage's share URI. With no
     * picture at all the error is posted.
     */
    fun onRouteSelected(shareIntents: ShareIntents, block: suspend () -> List<Result<Bitmap>>) = launchSafely {
        val picture = StitchBitmapsCoroutine(ArrayList(block().mapNotNull { it.getOrNull() }))
        val file = shareIntents.fileManager.createTimestampedFile(Clock.System.now(), "png").getOrThrow()
        BitmapFileWriter().writeShareFile(picture, ShareFile(file, Bitmap.CompressFormat.PNG))
        onNavigationIntent(shareIntents.createIntent(ShareIntentInitializer(listOf(file), "image/png", title.value.orEmpty(), shareIntents)))
    }
}
