package app.connectivity

import android.Manifest
import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core4.AppSessionManager
import app.dialog.action.DialogParams
import app.dialog.action.ViewModelDialogFragment
import app.features.FeaturesAdapter
import app.permission.PermissionData
import app.permission.PermissionRequestController
import app.photo.dialog.BundleArgsCallback
import app.preview.ProviderSwitch
import app.routing.ResultCallbackAdapter
import app.ui.recommendations.ActionDispatcher
import dialog.DialogHelper
import strings.resolveString

/** Fragment showing geolocation information. */
class LocationFragment : ViewModelDialogFragment<LocationViewModel>() {
    /**
     * The instance is created as ConnectivityViewModel and exposed through the LocationViewModel
     * type.
     */
    override val viewModel: LocationViewModel by viewModels<ConnectivityViewModel>()
    private val adapter = FeaturesAdapter()
    private lateinit var precisePermissionHandler: PermissionRequestController
    private lateinit var coarsePermissionHandler: PermissionRequestController
    private lateinit var gpsEnabledHandler: AppSessionManager

    override val params: DialogParams
        get() = DialogParams(
            title = resolveString(R.string.gps_settings_title, this),
            cancelText = resolveString(R.string.cancel, this),
            layout = R.layout.geolocation
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preciseLocationPermissionData = PermissionData(
            permissions = listOf(Manifest.permission.ACCESS_FINE_LOCATION),
            message = resolveString(R.string.settings_name, this),
            deniedMessage = resolveString(R.string.location_permission_denied, this)
        )
        // Built in onCreate, so these handlers exist before onBindState starts collecting the
        // request flows that use them.
        precisePermissionHandler = PermissionRequestController(this, preciseLocationPermissionData)

        // Either the coarse or the fine location permission is listed as accepted for this
        // request.
        val coarseLocationPermissionData = PermissionData(
            permissions = listOf(Manifest.permission.ACCESS_COARSE_LOCATION),
            message = resolveString(R.string.bluetooth_settings_required, this),
            deniedMessage = resolveString(R.string.bluetooth_permission_denied, this),
            acceptedPermissions = listOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
            )
        )
        coarsePermissionHandler = PermissionRequestController(this, coarseLocationPermissionData)

        gpsEnabledHandler = AppSessionManager(this)
    }

    override fun onBindState(savedState: Bundle?) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.app_recycler)
        // Size is not fixed because each submitList can change how many rows the list holds.
        recyclerView.setHasFixedSize(false)

        requireContext().run {
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = adapter
        }

        adapter.onLinkAction = ActionDispatcher { viewModel.onLinkAction(it) }
        // Listen for state changes.
        observeFlow(viewModel.status) { (info, start) ->
            info?.let { title(it.location) }
            adapter.submitList(start)
        }
        // Listen for events.
        observeFlow(viewModel.settingsRequests) {
            // Waits for the permission result before refreshing, so the refresh sees the new grant
            // state.
            precisePermissionHandler.awaitPermissionResult()
            viewModel.onRefresh()
        }
        observeFlow(viewModel.bluetoothRequests) {
            coarsePermissionHandler.awaitPermissionResult()
            viewModel.onRefresh()
        }
        observeFlow(viewModel.locationRequests) {
            // The refresh happens only after the location-settings resolution returns.
            gpsEnabledHandler.resolveLocationSettings()
            viewModel.onRefresh()
        }
        // Opens the app's details settings with no refresh afterwards.
        observeFlow(viewModel.permissionRequests) { startApplicationDetailsSettings() }

        val providerSwitch = ProviderSwitch(this)
        val resultCallback = ResultCallbackAdapter(providerSwitch)
        val resultAdapter = BundleArgsCallback(resultCallback)
        // The key must match the one the sending dialog uses, or its result is never delivered
        // here.
        DialogHelper.listenForResult(
            this,
            "InternetConnectionDialog",
            BundleArgsCallback(resultAdapter)
        )
    }
}
