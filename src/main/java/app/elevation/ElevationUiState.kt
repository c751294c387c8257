package app.elevation

import androidx.lifecycle.viewModelScope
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

    /** Runs a menu action (such as sharing the chart) on the view model's scope. */
    fun onRouteSelected(block: suspend () -> Any) = launchSafely { block() }
}
