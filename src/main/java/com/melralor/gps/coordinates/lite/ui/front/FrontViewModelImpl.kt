/*
 * Produces the front screen's location state. A live reading from LocationReaderManager is merged
 * with an optional chosen location restored from SavedStateHandle, and the chosen one wins. From
 * that merged value it derives formatted coordinates in the selected format and a text timed
 * against a clock flow. The format is persisted through AppSettings. Changes to two preference
 * keys renew a session id that forces the coordinates to be recomputed. onStart and onStop attach
 * and detach the reader and preference listeners, and onResume and onPause join and leave a shared
 * timer whose ticks refresh the clock.
 */
package com.melralor.gps.coordinates.lite.ui.front

import app.ui.recommendations.ActionDispatcher
import android.content.SharedPreferences
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.ui.util.combineThreeFlows
import app.ui.util.combineTwoFlows
import app.core4.FragmentStore
import dagger.hilt.android.lifecycle.HiltViewModel
import app.front.coroutines.frontStartupDelay
import frontscreen.importLatLng
import app.front.coroutines.ScreenViewModel
import app.front.coroutines.rateApp
import app.front.coroutines.saveLocation
import dialog.PhotoManager
import misc.RecommendationViewer
import sync.DataManager
import app.location.LatLngString
import app.location.LocationData
import java.io.File
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import app.location.reader.LocationListener
import app.location.reader.LocationReaderManager
import app.location.reader.ServiceState
import app.location4.LocationDataParams
import app.location4.LocationMode
import app.location4.LocationData2
import app.location4.DrawResultWithLocationData
import app.files.AppSettings
import app.lifecycle2.SettingsStore
import app.location4.LocationAddress
import app.location4.NewLocationData
import timer.TimerCoroutine
import timer.TimerHelper
import timer.TimerListener

@HiltViewModel
class FrontViewModelImpl @Inject constructor(
    internal val dataManager: DataManager,
    private val settingsStore: LocationReaderManager,
    private val timerHelper: TimerHelper,
    internal val recommendationViewer: RecommendationViewer,
    internal val locationHelper: SettingsStore,
    private val locationSource: FragmentStore,
    internal val clockHelper: PhotoManager,
    private val localStorage: AppSettings,
    private val sharedPreferences: SharedPreferences,
    stateHandle: SavedStateHandle
) : ScreenViewModel(), LocationListener, SharedPreferences.OnSharedPreferenceChangeListener, TimerListener {

    /**
     * Its value is ignored by the combine below; replacing it with a fresh UUID only makes
     * coordinatesFlow recompute.
     */
    private val sessionId = MutableStateFlow(UUID.randomUUID())
    override val updateEvents = MutableSharedFlow<LocationData>()

    /**
     * Null when nothing was saved under "location", which lets the live reading show through.
     */
    override val locationFlow = MutableStateFlow(stateHandle.get<LocationData>("location"))
    override val formatFlow = MutableStateFlow(localStorage.getFilter())
    /**
     * Set by onLocationReady and never reset here, so the startup delay runs at most once per view
     * model.
     */
    val locationReady = MutableStateFlow(false)

    override val tutorialEvents = MutableSharedFlow<Unit>()
    private val locationState = MutableStateFlow(settingsStore.lastLocation)
    /**
     * If the chosen location is null, the live reading is used. A non-null chosen location hides
     * every later live update until it is cleared.
     */
    private val serviceFlow = combineTwoFlows(
        viewModelScope, locationState, locationFlow
    ) { live, chosen -> chosen ?: live }
    override val coordinatesFlow = combineThreeFlows(
        viewModelScope, serviceFlow,
        formatFlow, sessionId
    ) { location, format, _ ->
        // The reading as a new place in the chosen format; the session only forces a recompute.
        location?.let {
            // A null address is replaced by an all-null LocationAddress, so the formatter always
            // receives an address object.
            locationSource.formatLocationDetails(
                NewLocationData(it.coordinate, it.altitude, it.altitudeApi, it.address ?: LocationAddress(null, null, null, null), format, it.satelliteInfo)
            )
        }
    }
    /**
     * Reference time for the derived text; it is refreshed on each new reading and each timer
     * tick.
     */
    private val instantFlow = MutableStateFlow(Clock.System.now())
    override val timeFlow = combineTwoFlows(
        viewModelScope, serviceFlow, instantFlow
    ) { location, now -> ActionDispatcher(2, this)(location, now) as String }
    override val stateFlow = MutableStateFlow(settingsStore.state)
    override val eventFlow = MutableSharedFlow<DrawResultWithLocationData>()

    override fun setCoordinateFormat(format: LocationMode) {
        // The flow is updated first so coordinatesFlow recomputes at once. The value is then
        // saved, and the next view model reads it back through getFilter.
        formatFlow.update { format }
        localStorage.saveFilter(format)
    }

    fun onLocationReady() {
        // Needs a location from either source. The locationReady check keeps a second reading or a
        // resume from starting the delay again.
        if (serviceFlow.value != null && !locationReady.value) {
            locationReady.value = true
            viewModelScope.launch { frontStartupDelay() }
        }
    }

    override fun onLocationChanged(location: LocationData) {
        // The reading and the clock are updated together, so the timed text restarts from this
        // fix.
        locationState.value = location
        instantFlow.value = Clock.System.now()
        onLocationReady()
    }

    override fun onStateChanged(state: ServiceState) {
        stateFlow.value = state
    }

    override fun onResume() {
        // Joins the shared timer. If no job is running, a TimerCoroutine is started in the timer's
        // own scope, so one job serves every listener.
        timerHelper.listeners += this
        if (timerHelper.listeners.isEmpty()) {
            timerHelper.job?.cancel()
            timerHelper.job = null
        } else if (timerHelper.job == null) {
            timerHelper.job = timerHelper.scope.launch { TimerCoroutine(timerHelper).execute() }
        }
        // Rechecked on resume so that a location already present at construction also marks the
        // screen ready.
        onLocationReady()
    }

    override fun onPause() {
        // When the last listener leaves, the job is cancelled and cleared so the next resume
        // starts a new one.
        timerHelper.listeners -= this
        if (timerHelper.listeners.isEmpty()) {
            timerHelper.job?.cancel()
            timerHelper.job = null
        } else if (timerHelper.job == null) {
            timerHelper.job = timerHelper.scope.launch { TimerCoroutine(timerHelper).execute() }
        }
    }

    override fun onStart() {
        // Paired with onStop, so readings and preference changes arrive only while the screen is
        // started.
        settingsStore.addOnChangeListener(this)
        sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onStop() {
        settingsStore.removeOnChangeListener(this)
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun exportLocation(
        file: File,
        timeout: Long?,
        locationData: LocationData2
    ) = launchWithLoading { saveLocation(file, timeout, locationData) }

    override fun shareLocation(
        locationData: LocationData2,
        params: LocationDataParams
    ) = launchWithLoading { rateApp(locationData, params) }

    override fun importLatLng(latLngString: LatLngString) = launchWithLoading { importLatLng(latLngString, this@FrontViewModelImpl) }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        // Only these two preference keys react; any other key, or a null key, leaves the session
        // unchanged. A new UUID is enough to recompute the formatted coordinates.
        if (key in listOf(getString(2132018223), getString(2132018224))) {
            sessionId.value = UUID.randomUUID()
        }
    }

    /** The shared timer's tick: the fix's age is shown against this time. */
    override fun onTick() {
        instantFlow.value = Clock.System.now()
    }
}
