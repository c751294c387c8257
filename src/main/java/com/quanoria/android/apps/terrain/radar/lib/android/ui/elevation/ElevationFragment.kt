/*
 * Shows a terrain elevation chart next to a map view, driven by one MapViewModel that lives on the
 * panel's binding. onCreateView inflates the binding and attaches the fragment-scoped view model,
 * so every later use of viewModel goes through the binding and fails once cleanup has cleared it.
 * onPostViewCreated starts the map view and view model, loads the map, routes button clicks to the
 * fragment and feeds the view model's flows into the error text, progress bar, chart, route line,
 * check box and sliders. Menu items and panel buttons both end in handleElevationMenuClick, and
 * the map view gets the fragment's pause, resume, save and low-memory calls.
 */
package com.quanoria.android.apps.terrain.radar.lib.android.ui.elevation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.quanoria.android.apps.terrain.radar.lib.android.R
import app.radar.binding.ChartPanelBinding
import app.elevation.ElevationLabelFormatter
import app.elevation.ElevationSliderListener
import app.elevation.MapType
import app.elevation.handleElevationMenuClick
import app.elevation.updateChartData
import kotlinx.coroutines.launch
import app.navigation.BaseViewModelFragment
import app.navigation.Navigation
import app.navigation.NavigationKey
import app.navigation.OrientationMode
import app.elevation.MapViewModel
import app.elevation.applyMapType
import app.intent.ShareIntents
import app.map.MapHelper
import app.map.loadMap
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import route.RouteState

@AndroidEntryPoint(BaseViewModelFragment::class)
class ElevationFragment : Hilt_ElevationFragment<MapViewModel>() {

    /**
     * Holds the binding only while the view exists: set in onCreateView, cleared last in cleanup.
     */
    private var _binding: ChartPanelBinding? = null
    /**
     * Keeps the map handle and a reference back to this fragment; cleanup drops the map handle.
     */
    val mapState = MapHelper()

    /** Shares the chart's picture (the menu's share item). */
    @Inject
    lateinit var shareIntents: ShareIntents

    /**
     * Throws IllegalArgumentException whenever it is read outside the binding's lifetime.
     */
    val binding: ChartPanelBinding
        get() = requireNotNull(_binding)

    /**
     * The view model is stored on the binding (as the panel's state), so it is only reachable while
     * the binding exists.
     */
    override val viewModel: MapViewModel
        get() = binding.viewModel as MapViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        _binding = ChartPanelBinding.inflate(inflater, container, false).apply {
            // Scoped to the fragment, so a new view built for the same fragment gets the same view
            // model.
            viewModel = ViewModelProvider(this@ElevationFragment)[MapViewModel::class.java]
            // Ties the binding's observations to the view's lifecycle, not the fragment's.
            lifecycleOwner = viewLifecycleOwner
        }
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // The map view gets pause and resume alongside the fragment, in the same order as the view
        // model.
        binding.mapView.onPause()
        viewModel.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.mapView.onResume()
        viewModel.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Any failure here, including a binding that cleanup has already cleared, is swallowed.
        runCatching { binding.mapView.onSaveInstanceState(outState) }
    }

    override val navigation: NavigationKey
        get() = Navigation(
            "TerrainRadarView",
            R.menu.chart_menu,
            OrientationMode.SmallScreenPortrait
        )

    /** The panel's buttons do what the menu items of their names do. */
    private val panelActions = mapOf(R.id.radarShareButton to R.id.menu_share, R.id.radarPlayButton to R.id.menu_resolve,
        R.id.radarRetryButton to R.id.menu_resolve, R.id.closeButton to R.id.menu_map_type)

    /**
     * Panel button ids go through panelActions first; ids not in that map, such as real menu
     * items, reach the handler unchanged, so radarRetryButton and radarPlayButton both end as
     * menu_resolve.
     */
    override fun onMenuItemSelected(menuItemId: Int) {
        // Reset turns the line back north (the bearing slider shows the stored bearing plus 180).
        if (menuItemId == R.id.radarResetButton) {
            // Unchecking fires the check box listener, which turns auto-rotate off in the view
            // model.
            binding.followCheckBox.isChecked = false
            // Slider position 180 stands for a stored bearing of 0 under the shift used below.
            binding.zoomSlider.value = 180f
        }
        // The handler suspends, so it runs in the view's scope and is cancelled with the view.
        viewLifecycleOwner.lifecycleScope.launch {
            handleElevationMenuClick(panelActions[menuItemId] ?: menuItemId)
        }
    }

    /**
     * Every step that touches the binding is wrapped, because cleanup can run after the binding is
     * gone; the binding is cleared last since viewModel is read through it.
     */
    override fun cleanup() {
        runCatching { viewModel.onStop() }
        mapState.googleMap = null
        runCatching { binding.mapView.onDestroy() }
        _binding = null
    }

    override fun onPostViewCreated(savedInstanceState: Bundle?) {
        // The map view needs its own onCreate before loadMap uses it.
        binding.mapView.onCreate(savedInstanceState)
        viewModel.onStart()

        mapState.mapFragment = this
        viewLifecycleOwner.lifecycleScope.launch { mapState.loadMap(binding.mapView) }

        binding.locateButton.setOnClickListener(this)
        binding.playButton.setOnClickListener(this)

        binding.resetButton.setOnClickListener(this)
        binding.shareButton.setOnClickListener(this)
        binding.footerLayout.setOnClickListener(this)
        // requireViewById throws if chartLayout has no view with that id.
        binding.chartLayout.requireViewById<View>(R.id.radarRetryButton).setOnClickListener(this)
        // The overlay over the chart tells the load error in words; the bar shows the download.
        collectFlow(viewModel.error) { error ->
            binding.chartLayout.requireViewById<TextView>(R.id.radarErrorText).text =
                error?.let { getString(R.string.radar_load_error, it.message ?: it.javaClass.simpleName) }
        }
        // A null progress resets the bar to 0.
        collectFlow(viewModel.progress) { binding.progressBar.progress = it?.progress ?: 0 }

        collectFlow(viewModel.elevations) {
            // A null list leaves the chart showing its last data.
            if (it != null) updateChartData(it)
        }
        // The map shows the line: from its centre over the distance, along the bearing.
        collectFlow(viewModel.viewport) { viewport ->
            viewport?.let { mapState.showRoute(RouteState(it.center, it.center.destinationPoint(it.distance, it.bearing.toDouble()), it.bearing)) }
        }

        // The distance slider runs over 0..1: the fraction of the distance range.
        binding.elevationSlider.value = viewModel.distanceFraction.value.toFloat()
        // The second argument is 0 here and 1 for the bearing slider below, for the same listener
        // and formatter types.
        binding.elevationSlider.addOnChangeListener(ElevationSliderListener(this, 0))
        binding.elevationSlider.setLabelFormatter(ElevationLabelFormatter(this, 0))
        // The check box is set before its listener is attached, so the starting value does not
        // call setAutoRotate again.
        binding.followCheckBox.isChecked = viewModel.autoRotate.value
        binding.followCheckBox.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setAutoRotate(isChecked)
        }
        // The slider shows the stored value shifted by 180
        val zoomPos = viewModel.orientation.value
        // Stored 90 shows as 270 and stored 200 shows as 20; positions and stored values always
        // differ by 180.
        binding.zoomSlider.value = (if (zoomPos >= 180) zoomPos - 180 else zoomPos + 180).toFloat()
        binding.zoomSlider.addOnChangeListener(ElevationSliderListener(this, 1))
        collectFlow(viewModel.autoRotate) {
            // Setting the box from the flow also fires its listener, which hands the same value
            // back to setAutoRotate.
            binding.followCheckBox.isChecked = it
        }
        // The label shows the stored bearing, not the slider position.
        binding.zoomSlider.setLabelFormatter(ElevationLabelFormatter(this, 1))

        collectFlow(viewModel.mapType) {
            applyMapType(it)
            // For Satellite, a slider position below 180 moves up by 180, so 30 becomes 210.
            if (it == MapType.Satellite && binding.zoomSlider.value < 180) {
                with(binding) {
                    zoomSlider.value = 180 + zoomSlider.value
                }
            }
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Wrapped because the binding may already be cleared when the system reports low memory.
        runCatching { binding.mapView.onLowMemory() }
    }
}
