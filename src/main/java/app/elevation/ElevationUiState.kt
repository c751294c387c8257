package app.elevation

import app.download.DownloadProgressView
import app.navigation.BaseViewModel
import kotlinx.coroutines.flow.StateFlow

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
}
