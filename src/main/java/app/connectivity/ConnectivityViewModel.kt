/*
 * Tracks which location and connectivity requirements are met and publishes the result as a status
 * flow for the UI. Three state flows (states recorded by the check pass, states recorded as
 * failed, and a busy flag) are combined into that status, and stateFlow exposes its last entry.
 * Lifecycle callbacks, location updates and reportNoInternet start a check job that marks busy,
 * runs checkMissingItems, then clears busy. checkMissingItems tests the remaining states in enum
 * order through isSourceAvailable and stops at the first one that is unavailable. onCreate must
 * run before the network callback can reach this view model, and onStart and onStop register and
 * unregister that callback.
 */
package app.connectivity

import app.callbacks.WeakHolder
import app.device.ConnectivityChecker
import app.front.coroutines.FrontLambdaFunction
import app.location.LocationData
import app.location.reader.LocationListener
import app.location.reader.LocationReaderManager
import app.location.reader.ServiceState
import app.location.reader.isSupported
import app.location3.ConnectivityStatus
import app.location3.LocationState
import app.ui.util.MiscHelpers
import app.connectivity.errorFlow as errorFlowLambda
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import android.bluetooth.BluetoothManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.net.URL
import kotlin.time.Duration.Companion.seconds

class ConnectivityViewModel : LocationViewModel(), LocationListener {

    /**
     * Holds the network callback, its registration flag and a weak reference back to this view
     * model, so the callback never keeps the view model alive.
     */
    private val networkCallback = WeakHolder(application)

    override val permissionRequests = MutableSharedFlow<Any>()
    override val locationRequests = MutableSharedFlow<Any>()
    override val settingsRequests = MutableSharedFlow<Int?>()
    override val bluetoothRequests = MutableSharedFlow<Any>()

    private val deniedStates = MutableStateFlow(emptySet<LocationState>())
    private val failedChecks = MutableStateFlow(emptySet<LocationState>())
    private val busy = MutableStateFlow(false)

    /**
     * The status is rebuilt whenever any of the three flows changes, so updating a set or the busy
     * flag is enough to refresh the UI.
     */
    private val statusFlow = MiscHelpers.combineThreeFlows(
        viewModelScope, deniedStates, failedChecks, busy, FrontLambdaFunction(this, 2)
    )

    @Suppress("UNCHECKED_CAST")
    override val status: StateFlow<ConnectivityStatus>
        get() = statusFlow as StateFlow<ConnectivityStatus>

    /**
     * Holds the last entry of the status, or null when the status is empty; the retry hooks below
     * compare its source to decide whether to re-check.
     */
    internal val stateFlow = MiscHelpers.mapFlow(viewModelScope, status) { it.lastOrNull() }

    override fun reportNoInternet() {
        val state = LocationState.NoInternetConnection
        // Compare-and-set retry loop: if another coroutine replaced the set between the read and
        // the write, the copy is rebuilt from the new value, so no concurrent addition is lost.
        do {
            val current = failedChecks.value
            val set = current.toMutableSet()
            set.add(state)
        } while (!failedChecks.compareAndSet(current, set))
        // Because NoInternetConnection is now in failedChecks, the new check pass skips it and
        // tests only the other states.
        startCheckJob()
    }

    fun retryIfNoInternet() {
        val state = LocationState.NoInternetConnection
        if (stateFlow.value?.source == state) {
            startCheckJob()
        }
    }

    fun startCheckJob() {
        // The busy flag brackets the whole check, so the status shows work in progress until
        // checkMissingItems returns.
        viewModelScope.launch {
            var flow = busy
            do {
                val current = flow.value
            } while (!flow.compareAndSet(current, true))
            checkMissingItems(this@ConnectivityViewModel)
            flow = busy
            do {
                val current = flow.value
            } while (!flow.compareAndSet(current, false))
        }
    }

    override fun onLocationChanged(location: LocationData) {
        val state = LocationState.NoLocation
        if (stateFlow.value?.source == state) {
            startCheckJob()
        }
    }

    override fun onStateChanged(state: ServiceState) {
        val expected = LocationState.NoLocation
        if (stateFlow.value?.source == expected) {
            startCheckJob()
        }
    }

    override fun onStart() {
        startCheckJob()
        // Registration happens only once per start; the flag becomes true only if
        // registerNetworkCallback did not throw, so a failed attempt is retried on the next
        // onStart.
        if (!networkCallback.registered) {
            runCatching {
                val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
                (networkCallback.connectivityManager as ConnectivityManager).registerNetworkCallback(
                    request,
                    networkCallback.callback
                )
                networkCallback.registered = true
            }
        }
    }

    override fun onStop() {
        if (networkCallback.registered) {
            runCatching {
                (networkCallback.connectivityManager as ConnectivityManager).unregisterNetworkCallback(
                    networkCallback.callback
                )
            }
            // The flag is cleared even when unregistering throws, so the next onStart registers
            // again.
            networkCallback.registered = false
        }
    }

    override fun onCreate() {
        requireNotNull(LocationReaderManager.instance).addOnChangeListener(this)
        // Gives the network callback a weak path back to this view model; onDestroy replaces it
        // with an empty reference.
        networkCallback.reference = WeakReference(this)
    }

    override fun onRefresh() {
        startCheckJob()
    }

    override fun onDestroy() {
        requireNotNull(LocationReaderManager.instance).removeOnChangeListener(this)
        networkCallback.reference = WeakReference(null)
    }

    override fun handleSourceChange(source: LocationState) {

        // Marks the view model busy before the handler for the chosen state is launched.
        do {
            val flow = busy
            val current = flow.value
        } while (!flow.compareAndSet(current, true))
        when (source) {
            LocationState.GpsDisabled -> {
                // The same GpsDisabled state leads to different handlers depending on which API
                // mode the location reader manager is using.
                if (usesNewBluetoothApi()) {
                    viewModelScope.launch {
                        gpsDisabled()
                    }
                } else {
                    viewModelScope.launch {
                        consentRetry()
                    }
                }
            }

            LocationState.NoLocationPermission -> {
                viewModelScope.launch {
                    errorFlowLambda()
                }
            }

            LocationState.NoInternetConnection -> {
                viewModelScope.launch {
                    noInternet()
                }
            }

            LocationState.NoLocation -> {
                startCheckJob()
            }

            LocationState.NoPreciseLocationPermission -> {
                viewModelScope.launch {
                    consentUpdate()
                }
            }
        }
    }

    /**
     * Starts from true, so a state that no branch changes counts as available. For example, in the
     * new API mode on an SDK below S, NoLocationPermission is reported available without any
     * permission check.
     */
    private suspend fun isSourceAvailable(state: LocationState): Boolean {
        var available = true
        when (state) {
            LocationState.NoLocationPermission -> {
                if (usesNewBluetoothApi()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        available = MiscHelpers.hasPermission("android.permission.BLUETOOTH_CONNECT")
                    }
                } else {
                    available = MiscHelpers.hasPermission("android.permission.ACCESS_COARSE_LOCATION")
                }
            }

            LocationState.NoPreciseLocationPermission -> {
                available = MiscHelpers.hasPermission("android.permission.ACCESS_FINE_LOCATION")
            }

            LocationState.GpsDisabled -> {
                if (usesNewBluetoothApi()) {
                    val manager = ContextCompat.getSystemService(application, BluetoothManager::class.java)
                    available = manager?.adapter?.isEnabled == true
                } else {
                    available = ConnectivityChecker.isConnected(application)
                }
            }

            LocationState.NoInternetConnection -> {
                val url = URL("https://www.google.com/")
                // Availability is the success of the probe result for this URL, with a five-second
                // duration passed to the probe.
                available = url.probe(5.seconds).isSuccess
            }

            LocationState.NoLocation -> {
                val manager = requireNotNull(LocationReaderManager.instance)
                // A location counts as available only when resolving it under runWhenPermitted
                // returns a non-null result.
                val result = manager.runWhenPermitted {
                    manager.locationClient.resolveLocation()
                }
                available = result != null
            }
        }
        return available
    }

    companion object {

        /**
         * Returns every LocationState entry in enum order; the requireNotNull call only throws
         * when the reader manager instance is missing and filters nothing.
         */
        fun listCheckableStates(): ArrayList<LocationState> {
            val list = ArrayList<LocationState>()
            val iterator = LocationState.entries.iterator()
            while (iterator.hasNext()) {
                val state = iterator.next()
                requireNotNull(LocationReaderManager.instance)
                list.add(state)
            }
            return list
        }

        fun usesNewBluetoothApi(): Boolean {
            return requireNotNull(LocationReaderManager.instance).params.type.isSupported()
        }

        /**
         * Skips states already present in either set. For example, with NoLocationPermission
         * recorded and NoInternetConnection failed, the remaining entries are tested in enum
         * order.
         */
        internal suspend fun checkMissingItems(viewModel: ConnectivityViewModel) {
            val list = listCheckableStates()
            val pending = ArrayList<LocationState>()
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val state = iterator.next()
                if (!viewModel.deniedStates.value.contains(state) && !viewModel.failedChecks.value.contains(state)) {
                    pending.add(state)
                }
            }
            val pendingIterator = pending.iterator()

            while (pendingIterator.hasNext()) {
                val state = pendingIterator.next()
                val available = viewModel.isSourceAvailable(state)
                // Stops at the first unavailable state, so later states stay untested and
                // unrecorded until the next pass.
                if (!available) break
                // Each available state is added to deniedStates, which excludes it from later
                // passes.
                do {
                    val flow = viewModel.deniedStates
                    val current = flow.value
                    val set = current.toMutableSet()
                    set.add(state)
                } while (!flow.compareAndSet(current, set))
            }
        }
    }
}
