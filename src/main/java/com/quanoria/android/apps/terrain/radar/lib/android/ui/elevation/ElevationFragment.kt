package com.quanoria.android.apps.terrain.radar.lib.android.ui.elevation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.quanoria.android.apps.terrain.radar.lib.android.R
import com.google.android.gms.maps.GoogleMap
import controls.ControlsDelegate
import app.radar.binding.ChartPanelBinding
import app.elevation.ElevationUiState
import elevation.ElevationViewModel
import app.host.MapControllerHolder
import kotlinx.coroutines.launch
import app.map.MapHelper
import app.navigation.BaseViewModelFragment
import app.navigation.Navigation
import app.navigation.NavigationKey
import app.navigation.OrientationMode
import app.elevation.MapViewModel

/**
 * Shows the elevation map and chart panel, and forwards the fragment lifecycle to the embedded
 * MapView.
 */
class ElevationFragment : BaseViewModelFragment<ElevationUiState>(), ControlsDelegate {

    private var _binding: ChartPanelBinding? = null
    private val mapControllerHolder = MapControllerHolder(5)
    private val mapState = MapHelper()

    /**
     * Throws if read before onCreateView or after cleanup has cleared the binding.
     */
    val binding: ChartPanelBinding
        get() = requireNotNull(_binding)

    /**
     * The view model is stored on the binding, so it is only reachable while the binding exists.
     */
    override val viewModel: ElevationUiState
        get() = requireNotNull(binding.viewModel)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        _binding = ChartPanelBinding.inflate(inflater, container, false).apply {
            viewModel = MapViewModel(this@ElevationFragment).getViewModel(ElevationViewModel::class)
            lifecycleOwner = viewLifecycleOwner
        }
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        binding.mapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.mapView.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // runCatching keeps a missing binding (requireNotNull throws) from failing the state save.
        runCatching { binding.mapView.onSaveInstanceState(outState) }
    }

    override fun getNavigation(): NavigationKey = Navigation(
        title = "TerrainRadarView",
        navigationRes = R.menu.chart_menu,
        mode = OrientationMode.SmallScreenPortrait
    )

    override fun onMenuItemSelected(menuItemId: Int) {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.onMenuItemSelected(menuItemId)
        }
    }

    /**
     * Releases the map helper and destroys the MapView before dropping the binding; after this,
     * binding and viewModel throw.
     */
    override fun cleanup() {
        mapState.release()
        runCatching { binding.mapView.onDestroy() }
        _binding = null
    }

    override fun onPostViewCreated(savedInstanceState: Bundle?) {
        // The MapView must get onCreate before the helper attaches to it or anything is drawn on
        // it.
        binding.mapView.onCreate(savedInstanceState)

        mapState.attachToMapFragment(binding.mapView)

        binding.locateButton.setDelegate(this)
        binding.playButton.setOnClickListener(this)

        binding.resetButton.setOnClickListener(this)
        binding.shareButton.setOnClickListener(this)
        binding.footerLayout.setOnClickListener(this)

        viewModel.footerState.observeWithValue {
            binding.footerView.setFooterState(it)
        }
        observeFlow(viewModel.elevations) {
            mapState.drawElevation(binding.mapView, it)
        }

        binding.elevationSlider.value = viewModel.elevationPos.value.toFloat()
        binding.elevationSlider.addOnChangeListener { _, value, _ ->
            viewModel.setElevationPos(value.toInt())
        }
        binding.elevationSlider.setLabelFormatter { value ->
            "${value.toInt()} m"
        }
        binding.followCheckBox.isChecked = viewModel.isFollow.value
        binding.followCheckBox.addOnCheckedChangeListener { _, isChecked ->
            viewModel.setFollow(isChecked)
        }
        // The slider shows the stored value shifted by 180
        val zoomPos = viewModel.zoomPos.value
        // Stored 200 shows as 20; stored 90 shows as 270.
        binding.zoomSlider.value = (if (zoomPos >= 180) zoomPos - 180 else zoomPos + 180).toFloat()
        binding.zoomSlider.addOnChangeListener { _, value, _ ->
            viewModel.setZoomPos(if (value.toInt() < 180) 180 + value.toInt() else value.toInt() - 180)
        }
        observeFlow(viewModel.isFollow) {
            binding.followCheckBox.isChecked = it
        }
        // The label shows the stored value, not the slider position.
        binding.zoomSlider.setLabelFormatter { value ->
            if (value >= 180) "${value.toInt() - 180}" else "${value.toInt() + 180}"
        }

        observeFlow(viewModel.mapType) {
            // On satellite the slider moves into its upper half: slider 30 (stored 210) becomes
            // 210 (stored 30), via the change listener.
            if (it == GoogleMap.MAP_TYPE_SATELLITE && binding.zoomSlider.value < 180) {
                with(binding) {
                    zoomSlider.value = 180 + zoomSlider.value
                }
            }
        }
        observeFlow(viewModel.displayState) {
            binding.footerView.setDisplayState(it)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        runCatching { binding.mapView.onLowMemory() }
    }
}
