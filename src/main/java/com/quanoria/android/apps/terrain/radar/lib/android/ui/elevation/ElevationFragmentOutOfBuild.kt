package com.quanoria.android.apps.terrain.radar.lib.android.ui.elevation

// First-commit lines of ElevationFragment.kt that the built screen does not use (their classes are not in the
// tree: point selection, footer and legend, own location requests, memory callbacks, map
// helper and controls), kept as they stood; not built.
import com.google.android.gms.maps.GoogleMap
import controls.ControlsDelegate
import app.elevation.ElevationUiState
import elevation.ElevationViewModel
import app.host.MapControllerHolder
import app.map.MapHelper
class ElevationFragment : BaseViewModelFragment<ElevationUiState>(), ControlsDelegate {
    private val mapControllerHolder = MapControllerHolder(5)
    private val mapState = MapHelper()
     * The view model is stored on the binding, so it is only reachable while the binding exists.
    override val viewModel: ElevationUiState
        get() = requireNotNull(binding.viewModel)
            viewModel = MapViewModel(this@ElevationFragment).getViewModel(ElevationViewModel::class)
    override fun getNavigation(): NavigationKey = Navigation(
        title = "TerrainRadarView",
        navigationRes = R.menu.chart_menu,
        mode = OrientationMode.SmallScreenPortrait
    )
            viewModel.onMenuItemSelected(menuItemId)
     * Releases the map helper and destroys the MapView before dropping the binding; after this,
     * binding and viewModel throw.
        mapState.release()
        // The MapView must get onCreate before the helper attaches to it or anything is drawn on
        // it.
        mapState.attachToMapFragment(binding.mapView)

        binding.locateButton.setDelegate(this)
        viewModel.footerState.observeWithValue {
            binding.footerView.setFooterState(it)
        }
        observeFlow(viewModel.elevations) {
            mapState.drawElevation(binding.mapView, it)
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
        val zoomPos = viewModel.zoomPos.value
        binding.zoomSlider.addOnChangeListener { _, value, _ ->
            viewModel.setZoomPos(if (value.toInt() < 180) 180 + value.toInt() else value.toInt() - 180)
        }
        observeFlow(viewModel.isFollow) {
        // The label shows the stored value, not the slider position.
        binding.zoomSlider.setLabelFormatter { value ->
            if (value >= 180) "${value.toInt() - 180}" else "${value.toInt() + 180}"
        }
        observeFlow(viewModel.mapType) {
            if (it == GoogleMap.MAP_TYPE_SATELLITE && binding.zoomSlider.value < 180) {
        observeFlow(viewModel.displayState) {
            binding.footerView.setDisplayState(it)
        }
