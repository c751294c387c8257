/*
 * Shows a dialog that lists location status items and turns view-model requests into permission
 * prompts or a location-settings resolution. onCreate builds two permission controllers, one for
 * fine and one for coarse location, plus an AppSessionManager. These are lateinit, so they must
 * exist before any request observer fires. Each status emission replaces the list contents. Each
 * of settingsRequests, bluetoothRequests and locationRequests runs its handler to completion and
 * then calls onRefresh so the status is recomputed. Results posted under the key
 * InternetConnectionDialog reach a ProviderSwitch through two adapters.
 */
package app.connectivity

import android.Manifest
import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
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
import app.ui.util.DialogHelper
import app.ui.util.getStringFromFragment as resolveString
import com.melralor.gps.coordinates.lite.R
import kotlinx.coroutines.launch

/** Fragment showing geolocation information. */
class LocationFragment : ViewModelDialogFragment<LocationViewModel>() {
    /**
     * The property type is LocationViewModel, but the instance created is a ConnectivityViewModel,
     * whose extension functions emit the request flows observed below.
     */
    override val viewModel: LocationViewModel by viewModels<ConnectivityViewModel>()
    private val adapter = FeaturesAdapter(2)
    private lateinit var precisePermissionHandler: PermissionRequestController
    private lateinit var coarsePermissionHandler: PermissionRequestController
    private lateinit var gpsEnabledHandler: AppSessionManager

    override fun getParams(): DialogParams =
        DialogParams(
            title = resolveString(R.string.gps_settings_title, this),
            negativeText = resolveString(R.string.cancel, this),
            layoutRes = R.layout.geolocation
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preciseLocationPermissionData = PermissionData(
            permissionKeys = listOf(Manifest.permission.ACCESS_FINE_LOCATION),
            rationaleInfoText = resolveString(R.string.settings_name, this),
            denyInfoText = resolveString(R.string.location_permission_denied, this),
            // Android 12 ignores a request for fine location without coarse.
            permissionKeysToAsk = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        )
        // permissionKeys lists fine location only, while the request asks for fine and coarse
        // together.
        precisePermissionHandler = PermissionRequestController(this, preciseLocationPermissionData)

        val coarseLocationPermissionData = PermissionData(
            permissionKeys = listOf(Manifest.permission.ACCESS_COARSE_LOCATION),
            rationaleInfoText = resolveString(R.string.bluetooth_settings_required, this),
            denyInfoText = resolveString(R.string.bluetooth_permission_denied, this),
            permissionKeysToAsk = listOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
            )
        )
        // Mirrors the precise controller: coarse is the key, and the request also includes fine.
        coarsePermissionHandler = PermissionRequestController(this, coarseLocationPermissionData)

        gpsEnabledHandler = AppSessionManager(this)
    }

    override fun onBindState(savedState: Bundle?) {
        // The list is in the dialog's content, which exists once onStart has shown the dialog.
        lifecycleScope.launch { withStarted {
        // The non-null assertion throws if the geolocation layout has no app_recycler view.
        val recyclerView = requireDialog().findViewById<RecyclerView>(R.id.app_recycler)!!
        recyclerView.setHasFixedSize(false)

        requireContext().run {
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = adapter
        }
        } }

        adapter.onLinkAction = ActionDispatcher(4, this)
        // Listen for state changes.
        viewModel.status.observeFlow { start ->
            adapter.submitList(start)
        }
        // Listen for events.
        viewModel.settingsRequests.observeFlow {
            // The observer suspends until the permission result arrives, so onRefresh sees the
            // updated grant state.
            precisePermissionHandler.awaitPermissionResult()
            viewModel.onRefresh()
        }
        viewModel.bluetoothRequests.observeFlow {
            coarsePermissionHandler.awaitPermissionResult()
            viewModel.onRefresh()
        }
        viewModel.locationRequests.observeFlow {
            // The same pattern applies to the location settings check: the refresh runs only after
            // it returns.
            gpsEnabledHandler.resolveLocationSettings()
            viewModel.onRefresh()
        }
        // Unlike the other requests, no onRefresh follows this one.
        viewModel.permissionRequests.observeFlow { startApplicationDetailsSettings() }

        val providerSwitch = ProviderSwitch(6, this)
        val resultCallback = ResultCallbackAdapter(3, providerSwitch)
        val resultAdapter = BundleArgsCallback(resultCallback)
        // Results delivered under this key reach providerSwitch through resultAdapter and then
        // resultCallback.
        DialogHelper.registerBundleResultListener(
            this,
            "InternetConnectionDialog",
            resultAdapter
        )
    }
}
