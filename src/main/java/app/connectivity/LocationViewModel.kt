package app.connectivity

import android.content.Context
import app.lifecycle2.AppLifecycleTracker
import app.location3.ConnectivityStatus
import app.location3.LocationState
import app.navigation.BaseViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * What the GPS connection guide shows and asks for: the checked problems, and the requests the
 * dialog answers (permissions, location settings, app settings).
 */
abstract class LocationViewModel : BaseViewModel() {
    val application: Context = requireNotNull(AppLifecycleTracker.instance).context

    abstract val status: StateFlow<ConnectivityStatus>
    abstract val permissionRequests: MutableSharedFlow<Any>
    abstract val locationRequests: MutableSharedFlow<Any>
    abstract val settingsRequests: MutableSharedFlow<Int?>
    abstract val bluetoothRequests: MutableSharedFlow<Any>

    abstract fun onCreate()
    abstract fun onStart()
    abstract fun onStop()
    abstract fun onDestroy()
    abstract fun onRefresh()
    abstract fun reportNoInternet()

    /** The fix button of a problem row. */
    abstract fun handleSourceChange(source: LocationState)

    override fun onReady() = onCreate()
    override fun onShow() = onStart()
    override fun onHide() = onStop()

    override fun onCleared() {
        super.onCleared()
        onDestroy()
    }
}
