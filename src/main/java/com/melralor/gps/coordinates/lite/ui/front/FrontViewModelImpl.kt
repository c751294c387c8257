package com.melralor.gps.coordinates.lite.ui.front

import app.ui.recommendations.ActionDispatcher
import android.content.SharedPreferences
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.ui.util.combineThreeFlows
import app.ui.util.combineTwoFlows
import app.core4.FragmentStore
import dagger.hilt.android.lifecycle.HiltViewModel
import billing.ui.SubscriptionFilter
import format.CoordinateFormatter
import frontscreen.CoordinatesMapper
import app.front.coroutines.FrontStartupDelayJob
import frontscreen.ImportLatLngJob
import app.front.coroutines.LocationSaveJob
import app.front.coroutines.RateAppJob
import app.front.coroutines.ScreenViewModel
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
import misc.RecommendationViewer
import photo.SqlUtils
import app.files.AppSettings
import app.lifecycle2.SettingsStore
import sync.DataManager
import timer.TimerCoroutine
import timer.TimerHelper

@HiltViewModel
class FrontViewModelImpl @Inject constructor(
    private val dataManager: DataManager,
    private val settingsStore: LocationReaderManager,
    private val timerHelper: TimerHelper,
    private val recommendationViewer: RecommendationViewer,
    private val locationHelper: SettingsStore,
    private val locationSource: FragmentStore,
    private val clockHelper: SqlUtils,
    private val coordinateFormatter: CoordinateFormatter,
    private val localStorage: AppSettings,
    private val sharedPreferences: SharedPreferences,
    stateHandle: SavedStateHandle
) : ScreenViewModel(), LocationListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * A fresh value forces coordinatesFlow to recompute even when the location and format are
     * unchanged.
     */
    private val sessionId = MutableStateFlow(UUID.randomUUID())
    override val updateEvents = MutableSharedFlow<LocationData>()

    /**
     * Restored from the saved state under "location". It is null when nothing was saved.
     */
    override val locationFlow = MutableStateFlow(stateHandle.get<LocationData>("location"))
    /**
     * The format saved by setCoordinateFormat is read back here, so a new instance starts with the
     * last choice.
     */
    override val formatFlow = MutableStateFlow(localStorage.getFilter())
    val locationReady = MutableStateFlow(false)

    override val tutorialEvents = MutableSharedFlow<Unit>()
    private val locationState = MutableStateFlow(settingsStore.lastReading.location)
    private val serviceFlow = combineTwoFlows(
        viewModelScope, locationState, locationFlow,
        SubscriptionFilter(1)
    )
    override val coordinatesFlow = combineThreeFlows(
        viewModelScope, serviceFlow,
        formatFlow, sessionId, CoordinatesMapper(this, 0)
    )
    /**
     * Refreshed on every location update, so timeFlow recomputes with each fix.
     */
    private val instantFlow = MutableStateFlow(Clock.System.now())
    override val timeFlow = combineTwoFlows(
        viewModelScope, serviceFlow, instantFlow,
        ActionDispatcher(2, this)
    )
    override val stateFlow = MutableStateFlow(settingsStore.serviceState)
    override val eventFlow = MutableSharedFlow<DrawResultWithLocationData>()

    override fun setCoordinateFormat(format: LocationMode) {
        formatFlow.update { format }
        localStorage.saveFilter(format)
    }

    fun onLocationReady() {
        // The startup job launches at most once per view model, and only after a location is
        // available.
        if (serviceFlow.value != null && !locationReady.value) {
            locationReady.value = true
            viewModelScope.launch(block = FrontStartupDelayJob(this))
        }
    }

    /**
     * Sets the location before the time, then checks readiness, which reads serviceFlow.
     */
    override fun onLocationChanged(location: LocationData) {
        locationState.value = location
        instantFlow.value = Clock.System.now()
        onLocationReady()
    }

    override fun onStateChanged(state: ServiceState) {
        stateFlow.value = state
    }

    /**
     * The shared timer job runs only while timerHelper has listeners. It is launched if missing
     * and cancelled once the last listener is removed.
     */
    override fun onResume() {
        timerHelper.listeners += this
        if (timerHelper.listeners.isEmpty()) {
            timerHelper.job?.cancel()
            timerHelper.job = null
        } else if (timerHelper.job == null) {
            timerHelper.job = timerHelper.scope.launch(block = TimerCoroutine(timerHelper))
        }
        // Also checked on resume. The locationReady guard makes repeated calls a no-op.
        onLocationReady()
    }

    override fun onPause() {
        timerHelper.listeners -= this
        if (timerHelper.listeners.isEmpty()) {
            timerHelper.job?.cancel()
            timerHelper.job = null
        } else if (timerHelper.job == null) {
            timerHelper.job = timerHelper.scope.launch(block = TimerCoroutine(timerHelper))
        }
    }

    /**
     * Reader and preference updates are received only between onStart and onStop.
     */
    override fun onStart() {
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
    ) = launchWithLoading(
        LocationSaveJob(this, file, timeout, locationData)
    )

    override fun shareLocation(
        locationData: LocationData2,
        params: LocationDataParams
    ) = launchWithLoading(
        RateAppJob(locationData, params, this)
    )

    override fun importLatLng(latLngString: LatLngString) = launchWithLoading(ImportLatLngJob(latLngString, this))

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        // Only these two preference keys start a new session. All other changes are ignored.
        if (key in listOf(2132018223.getPreferenceValue(), 2132018224.getPreferenceValue())) {
            sessionId.value = UUID.randomUUID()
        }
    }
}
