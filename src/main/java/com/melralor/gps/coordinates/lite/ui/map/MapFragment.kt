package com.melralor.gps.coordinates.lite.ui.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.melralor.gps.coordinates.lite.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import ads.AdManager
import app.analytics.Analytics
import advert.viewer.BillingManager
import core.AppManager
import app.ui.MapScreenBaseBinding
import app.photo.dialog.PhotoDialogLauncher
import app.intent.ShareIntents
import app.location4.LocationData2
import app.location4.NewLocationData
import maps.MapManager
import mapscreen.BaseFragment
import app.map.handlers.MainViewModel
import maptutorial.MapTutorial
import app.permission.PermissionChecker
import photos.hasFile
import app.routing.RouteNavigator
import app.navigation.Navigation
import app.navigation.OrientationMode
import app.lifecycle2.SettingsStore
import app.files.AppSettings
import app.files.FileStorage
import tutorial.MapTutorialBuilder
import util.setLongClickListeners

@AndroidEntryPoint
class MapFragment : BaseFragment<MainViewModel>() {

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
    lateinit var tutorial: MapTutorialBuilder

    @Inject
    lateinit var adManager: AdManager

    @Inject
    lateinit var appManager: AppManager

    @Inject
    lateinit var leftDrawer: PermissionChecker

    @Inject
    lateinit var rightDrawer: PermissionChecker

    private var _binding: MapScreenBaseBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = MapScreenBaseBinding.inflate(
        inflater, parent, false
    ).apply {
        // The fragment owns this view model, so it survives view recreation. It is read back
        // through binding, so it is only reachable while the view exists.
        viewModel = ViewModelProvider(this@MapFragment)[MapViewModelImpl::class]
        // Binding observes with the view's lifecycle, so observers stop when the view is destroyed
        // even if the fragment lives on.
        lifecycleOwner = viewLifecycleOwner
        _binding = this
    }.root

    override fun onPause() {
        super.onPause()
        binding.mapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.mapView.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // This can run after onViewDestroyed has cleared the binding; the binding getter then
        // throws and the call is skipped.
        runCatching { binding.mapView.onSaveInstanceState(outState) }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        binding.mapView.onLowMemory()
    }

    override fun onViewCreated(savedInstance: Bundle?) {
        // The map view must be created before mapManager.attach gets it.
        binding.mapView.onCreate(savedInstance)

        binding.leftButton.setOnClickListener(this)
        binding.floatingButton.setOnClickListener(this)
        binding.actionButton.setOnClickListener(this)
        binding.closeButton.setOnClickListener(this)
        binding.primaryButton.setOnClickListener(this)
        binding.menuButton.setOnClickListener(this)
        binding.iconButtonOne.setOnClickListener(this)
        binding.iconButtonTwo.setOnClickListener(this)
        binding.iconButtonThree.setOnClickListener(this)

        binding.actionButton.setImageResource(mapManager.mapTypeIcon())

        mapManager.attach(this, binding.mapView)

        setLongClickListeners(
            listOf(binding.statusView, binding.statusDetailView),
            localStorage.isLongClickEnabled()
        )

        setLongClickListeners(listOf(
            binding.labelView,
            binding.valueView,
            binding.divider,
            binding.subtitleView,
            binding.footerText,
            binding.summaryView), false)

        routing.setAddressCallback(::showAddressLabel)

        collectFlow(viewModel.getCommands()) { command -> onResult(command) }
        collectFlow(viewModel.getUiState()) { state -> handleStateChange(state) }
        photoDialogManager.registerResultListeners(::onShowPhotoClick, ::onPurchaseResult)
        routing.setLocationReadyCallback(::onLocationReady)
        routing.setReorderCallback(::onReorder)
        routing.setTitleCallback(::onTitleChange)
        routing.setReorderCallback(::onResult)
        routing.setLoginCallback(::onLoginClick)
        routing.setAddressDialogCallback { locationSelectionComplete() }

        // A StateFlow hands its current value to a new collector, so the saved layer state is
        // applied at once and then again on each toggle.
        collectFlow(viewModel.getMapLayerEnabled()) { _ ->
            applyMapState(false)
        }

        lifecycleScope.launch { showTutorial() }
        collectFlow(viewModel.getFavoriteIds()) { ids -> onFilterChanged(ids) }
        collectFlow(viewModel.getEvents()) { event -> onStateStarted(event) }
        routing.setImageCallback(::getImage)
    }

    /**
     * The transition animates; when showTutorial is false, setProgress then snaps straight to the
     * end state.
     */
    private fun applyMapState(showTutorial: Boolean) {

        if (viewModel.getMapLayerEnabled().value) {
            binding.layerMotionLayout.transitionToEnd()
        } else {
            binding.layerMotionLayout.transitionToStart()
        }

        if (!showTutorial) {

            // Enabled gives progress 1f, the end of the transition; disabled gives 0f, the start.
            val target = if (viewModel.getMapLayerEnabled().value) 1f else 0f
            binding.layerMotionLayout.setProgress(target)
        }

        // The floating button uses size 1 while the layer is off and 0 while it is on.
        binding.floatingButton.setSize(if (!viewModel.getMapLayerEnabled().value) 1 else 0)
    }

    // Builds the tutorial step for the current map state and shows it; failures are returned, not thrown.
    private suspend fun showTutorial(): Result<Unit> = runCatching {
        val tutorial = tutorial
        val step = MapTutorial.createStep(this, viewModel.getMapLayerEnabled().value, binding.mapView)
        // A null step makes requireNotNull throw, which runCatching turns into a failed Result.
        tutorial.show(this, requireNotNull(step), true).getOrThrow()
    }

    override fun onItemSelected(item: Int) {
        // Launched in the view's scope, so the work is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch { onMapClick(item) }
    }

    override fun onViewDestroyed() {
        // The manager is released before the map view is destroyed. Clearing the binding last
        // makes any later binding access throw.
        mapManager.release()
        runCatching { binding.mapView.onDestroy() }
        _binding = null
    }

    override val screenConfig
        get() = Navigation(
            "MapView",
            R.string.map_view,
            OrientationMode.SmallScreenPortrait)

    override val viewModel: MainViewModel
        get() = binding.viewModel ?: throw IllegalArgumentException("Required value was null.")

    val binding: MapScreenBaseBinding
        get() = _binding ?: throw IllegalArgumentException("Required value was null.")

    /**
     * Returns quietly, logging nothing, unless the data is a NewLocationData whose photo file
     * exists.
     */
    fun onShowPhotoClick(locationData: LocationData2) {
        val data = locationData as? NewLocationData ?: return
        val file = data.photoFile ?: return
        if (!file.hasFile()) return
        Analytics.logEvent("MapShowPhotoClick")
        routing.showPhoto(data)
    }
}
