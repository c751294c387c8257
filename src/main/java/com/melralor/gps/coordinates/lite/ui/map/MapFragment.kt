/*
 * Runs the map screen: it inflates the layout binding, forwards the fragment's lifecycle calls to
 * the embedded map view, routes clicks, dialog results and route results into the view model, and
 * collects the view model's flows to redraw the map, its layer toggle and the filter count. The
 * binding is the shared state. It is set in onCreateView and cleared in onDestroyBinding. The view
 * model is read back from the binding, so both accessors throw outside that window. Everything in
 * onPostViewCreated therefore relies on onCreateView having run first.
 */
package com.melralor.gps.coordinates.lite.ui.map

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import android.widget.TextView
import com.melralor.gps.coordinates.lite.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import advert.viewer.BillingManager
import app.ui.MapScreenBaseBinding
import maps.MapManager
import app.map.handlers.LocationListCoroutine
import app.map.handlers.MainViewModel
import app.dialog.action.PositiveAction
import app.location.LatLngString
import app.location4.LocationData2
import app.location4.LocationDataParams
import app.location4.SavedLocationData
import app.ui.util.DialogHelper
import app.map.handlers.handleMapButtonClick
import app.map.handlers.updateFilterCount
import app.navigation.BaseViewModelFragment
import app.permission.PermissionChecker
import app.permission.backgroundLocationRequest
import app.permission.notificationRequest
import app.permission.PermissionRequestController
import app.billing.util.FlexibleOperator
import app.geofence.GeofenceManager
import app.routing.RouteNavigator
import app.navigation.Navigation
import app.navigation.OrientationMode
import app.lifecycle2.SettingsStore
import app.files.AppSettings
import app.files.FileStorage
import app.intent.ShareIntents
import app.ui.util.setLongClickListeners
import mapscreen.EventAccumulator
import app.map.handlers.MapTutorialCoroutine
import app.screenshot.ScreenshotSource
import tutorial.MapTutorialBuilder
import app.draw.PhotoResult
import app.map.handlers.PhotoDialogCoroutine
import app.photo.dialog.PhotoDialogLauncher
import app.analytics.Analytics
import app.core.isMissing

@AndroidEntryPoint(BaseViewModelFragment::class)
class MapFragment : Hilt_MapFragment<MainViewModel>() {

    @Inject
    lateinit var routing: RouteNavigator

    @Inject
    lateinit var photoDialogManager: PhotoDialogLauncher

    @Inject
    lateinit var mapManager: MapManager

    @Inject
    lateinit var intentGenerator: ShareIntents

    @Inject
    lateinit var fileManager: FileStorage

    @Inject
    lateinit var localStorage: AppSettings

    @Inject
    lateinit var dataStore: BillingManager

    @Inject
    lateinit var settings: SettingsStore

    @Inject
    lateinit var tutorial: ScreenshotSource

    @Inject
    lateinit var billing: FlexibleOperator

    @Inject
    lateinit var geofenceManager: GeofenceManager

    @Inject
    lateinit var leftDrawer: PermissionChecker

    @Inject
    lateinit var rightDrawer: PermissionChecker

    /**
     * Non-null only between onCreateView and onDestroyBinding; the binding accessor throws while
     * it is null.
     */
    private var _binding: MapScreenBaseBinding? = null

    /** A place's notification needs background location, then (Android 13+) posting notifications. */
    lateinit var backgroundLocationPermissionHandler: PermissionRequestController

    lateinit var notificationPermissionHandler: PermissionRequestController

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both handlers are built from the context on every attach, before any view exists.
        backgroundLocationPermissionHandler = backgroundLocationRequest(context)
        notificationPermissionHandler = notificationRequest(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = MapScreenBaseBinding.inflate(
        inflater, parent, false
    ).apply {
        // ViewModelProvider scopes the instance to this fragment, so a rebuilt view gets the same
        // MapViewModelImpl; storing it on the binding is what makes the viewModel getter work.
        model = ViewModelProvider(this@MapFragment)[MapViewModelImpl::class.java]
        // Data binding observes with the view's lifecycle, so its observers stop when the view is
        // destroyed rather than the fragment.
        lifecycleOwner = viewLifecycleOwner
        _binding = this
    }.root

    override fun onPause() {
        super.onPause()
        // The map view gets no lifecycle of its own; each fragment callback here and below is
        // forwarded to it.
        binding.detailMap.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.detailMap.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // This can run after the view is destroyed; binding then throws, runCatching swallows it,
        // and no map state is saved.
        runCatching { binding.detailMap.onSaveInstanceState(outState) }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        binding.detailMap.onLowMemory()
    }

    override fun onPostViewCreated(savedInstance: Bundle?) {
        // The map view must receive onCreate before mapManager.attach uses it.
        binding.detailMap.onCreate(savedInstance)

        binding.backButton.setOnClickListener(this)
        binding.detailMapsGo.setOnClickListener(this)
        binding.actionButton.setOnClickListener(this)
        binding.closeButton.setOnClickListener(this)
        binding.detailAddressEdit.setOnClickListener(this)
        binding.expandButton.setOnClickListener(this)
        binding.detailFooterSavedNavigate.setOnClickListener(this)
        binding.detailFooterSavedEdit.setOnClickListener(this)
        binding.detailFooterSavedEditClose.setOnClickListener(this)
        // clearFilter is not a generated binding field, so it is looked up by id; the !! throws if
        // the layout lacks it.
        binding.root.findViewById<View>(R.id.clearFilter)!!.setOnClickListener(this)

        // The button starts with the icon of whatever map type mapManager holds at this point.
        binding.actionButton.setImageResource(mapManager.mapTypeIcon())

        mapManager.attach(this, binding.detailMap)

        // Only these two views follow the stored long-click setting.
        setLongClickListeners(
            listOf(binding.coordinatesView, binding.detailsView),
            localStorage.isLongClickEnabled()
        )

        // These views always get false, whatever the setting.
        setLongClickListeners(listOf(
            binding.titleView,
            binding.addressView,
            binding.distanceView,
            binding.satellitesView,
            binding.savedDateView,
            binding.tagsView), false)

        // Each command, a pair of the marker list and the shown place, is handed to a new
        // LocationListCoroutine.
        collectFlow(viewModel.getCommands()) { command -> LocationListCoroutine(this)(command) }
        collectFlow(viewModel.getUiState()) { state -> handleStateChange(state) }
        // The popup's name and tags (saved through the view model) and its confirmed delete.
        routing.onActionResult { location, params -> viewModel.updateLocationParams(location as LocationData2, params as LocationDataParams) }
        routing.onOptionsResult { viewModel.deleteLocation(it as SavedLocationData) }
        // The export format picked for the shown place (its files go to the share chooser), and its notification radius.
        routing.onImportExportResult { places, format -> viewModel.shareFiles((places as List<*>).first() as SavedLocationData, format as Int) }
        // A cleared result is saved the same way as an action result.
        routing.onClearResult { location, params -> viewModel.updateLocationParams(location as LocationData2, params as LocationDataParams) }
        // The typed point of the LatLngDialog and the address of the AddressDialog.
        routing.setDismissHandler { viewModel.loadLatLng(it as LatLngString) }
        // Only a positive action with a non-null text loads an address; any other result is
        // ignored.
        DialogHelper.registerBundleResultListener(this, "AddressDialog") { _, bundle ->
            if (bundle.get("baseDialogAction") == PositiveAction) bundle.getString("text")?.let { viewModel.loadAddress(it) }
        }

        // The style picker's photo for a place is drawn and opens the photo dialog; the dialog's
        // edited address draws it again, its named place is saved.
        routing.onPickerResult { result, location -> (result as PhotoResult).let { viewModel.savePhoto(it.file, it.styleId, location as LocationData2) } }
        // Each drawn photo event opens the photo dialog through a new PhotoDialogCoroutine.
        collectFlow(viewModel.getEvents()) { PhotoDialogCoroutine(this)(it) }
        photoDialogManager.registerResultListeners(
            receiver = { viewModel.savePhoto(it.drawResult.inputFile, it.drawResult.styleId, it.locationData) },
            event = { location, params -> viewModel.updateLocationParams(location, params) }
        )

        // A StateFlow replays its current value on collection, so the layer state is also applied
        // once when the view starts, without the tutorial animation.
        collectFlow(viewModel.getMapLayerEnabled()) { _ ->
            applyMapState(false)
        }

        // The favourite filters set the count shown in the header.
        collectFlow(viewModel.getFavoriteIds()) { ids -> updateFilterCount(ids) }
        // The map tutorial, once: shown only while its key is new.
        lifecycleScope.launch { MapTutorialCoroutine(this@MapFragment)() }
    }

    /** The current position, for the zooms. */
    private fun handleStateChange(state: EventAccumulator.Data) {
        // Only the GPS position is used from the state; the shown place and filters in it are
        // ignored here.
        mapManager.currentLocation = state.gpsPosition
    }

    /**
     * Animates the motion layout toward the layer's state, and when showTutorial is false it snaps
     * there. For example, with the layer on it runs transitionToEnd and then setProgress(1f); with
     * the layer off it runs transitionToStart and setProgress(0f).
     */
    internal fun applyMapState(showTutorial: Boolean) {

        if (viewModel.getMapLayerEnabled().value) {
            binding.mt.transitionToEnd()
        } else {
            binding.mt.transitionToStart()
        }

        if (!showTutorial) {

            val target = if (viewModel.getMapLayerEnabled().value) 1f else 0f
            binding.mt.setProgress(target)
        }

        // The go button gets size 1 while the layer is off and size 0 while it is on.
        binding.detailMapsGo.setSize(if (!viewModel.getMapLayerEnabled().value) 1 else 0)
    }

    // Builds the tutorial step for the current map state and shows it; failures are returned, not thrown.
    internal suspend fun showTutorial(): Result<Unit> = runCatching {
        val tutorial = tutorial
        // Throws inside runCatching if the view model or binding is gone, and so becomes a failed
        // Result.
        val step = MapTutorialBuilder.buildTutorial(this, viewModel.getMapLayerEnabled().value, binding.detailMap)
        // A null step fails requireNotNull, and a failed dialog Result is rethrown by getOrThrow;
        // both come back as a failure from runCatching.
        tutorial.showDialogSafely(this, requireNotNull(step), true).getOrThrow()
    }

    /**
     * Returns quietly, logging nothing, unless the data is a saved place with a photo; the photo
     * explorer opens on it.
     */
    fun onShowPhotoClick(locationData: LocationData2) {
        val data = locationData as? SavedLocationData ?: return
        if (isMissing(data.clearPhotoPath)) return
        Analytics.logEvent("MapShowPhotoClick")
        routing.navigateToPreview(data)
    }

    override fun onMenuItemSelected(item: Int) {
        // The click handler runs in the view's scope, so it is cancelled if the view is destroyed
        // mid-way.
        viewLifecycleOwner.lifecycleScope.launch { handleMapButtonClick(item) }
    }

    override fun onDestroyBinding() {
        // The manager is released before the map view is destroyed; runCatching covers a binding
        // that is already gone.
        mapManager.release()
        runCatching { binding.detailMap.onDestroy() }
        _binding = null
    }

    /**
     * A new Navigation is built on every read.
     */
    override val navigation
        get() = Navigation(
            "MapView",
            R.menu.map_view,
            OrientationMode.SmallScreenPortrait)

    /**
     * Throws before onCreateView and after onDestroyBinding, because the binding does then.
     */
    override val viewModel: MainViewModel
        get() = binding.model ?: throw IllegalArgumentException("Required value was null.")

    val binding: MapScreenBaseBinding
        get() = _binding ?: throw IllegalArgumentException("Required value was null.")

    /** The filter count's views, which the built binding does not hold. */
    val MapScreenBaseBinding.headerText: TextView get() = root.findViewById<TextView>(R.id.headerText)!!
    val MapScreenBaseBinding.numberOfFiltersContainer: View get() = root.findViewById<View>(R.id.numberOfFiltersContainer)!!
    /**
     * moreButton is the same view as detailMapsGo.
     */
    val MapScreenBaseBinding.moreButton: View get() = detailMapsGo
}
