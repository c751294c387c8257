/*
 * Shows the saved places as a swipe-to-refresh list bound to a SavedViewModelImpl, which
 * onCreateView creates and stores in the binding. onPostViewCreated then connects the list
 * adapter, the routing and dialog result listeners, and collectors for the view model's loading,
 * uiState, messages, events and filters flows. The two permission controllers are built in
 * onAttach, so they exist before any view does. The binding, and the viewModel read through it,
 * can be used only between onCreateView and cleanup.
 */
package com.melralor.gps.coordinates.lite.ui.saved

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import advert.viewer.BillingManager
import com.melralor.gps.coordinates.lite.R
import dagger.hilt.android.AndroidEntryPoint
import app.ui.RefreshListBaseBinding
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.routing.RouteNavigator
import app.routing.BundleActionDispatcher
import app.routing.ResultCallbackAdapter
import app.photo.dialog.BundleArgsCallback
import app.ui.util.DialogHelper
import app.quanovo.SavedCallback
import app.quanovo.confirmImport
import app.quanovo.SavedFragmentCallback
import app.billing.util.FlexibleOperator
import app.geofence.GeofenceManager
import app.permission.PermissionChecker
import app.permission.backgroundLocationRequest
import app.permission.notificationRequest
import app.permission.PermissionRequestController
import app.quanovo.SavedActions
import app.quanovo.SavedAdapterFactory
import app.quanovo.onMenuClick
import app.quanovo.updateList
import app.navigation.BaseViewModelFragment
import app.navigation.Navigation
import app.navigation.NavigationKey
import app.files.FileStorage
import app.intent.ShareIntents
import app.photo.dialog.PhotoDialogLauncher
import app.quanovo.showPhoto

@AndroidEntryPoint(BaseViewModelFragment::class)
class SavedFragment : Hilt_SavedFragment<SavedActions>() {

    @Inject
    lateinit var flexibleOperator: FlexibleOperator

    @Inject
    lateinit var routing: RouteNavigator

    @Inject
    lateinit var shareIntents: ShareIntents

    @Inject
    lateinit var fileStorage: FileStorage

    @Inject
    lateinit var billingManager: BillingManager

    /**
     * The single injected adapter instance becomes the list's adapter, and its onLinkAction is set
     * again each time a view is created.
     */
    @Inject
    lateinit var savedRecycleViewAdapter: SavedAdapterFactory

    @Inject
    lateinit var permissionChecker: PermissionChecker

    @Inject
    lateinit var geofenceManager: GeofenceManager

    @Inject
    lateinit var photoDialogManager: PhotoDialogLauncher

    /**
     * Initialized as a property, so registration happens when the fragment is constructed, before
     * any view exists. The picked document is imported; a cancelled pick gives null and does
     * nothing.
     */
    val uriLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) viewModel.exportToUri(uri)
    }

    /** A place's notification needs background location, then (Android 13+) posting notifications. */
    lateinit var backgroundLocationPermissionHandler: PermissionRequestController

    /**
     * Both controllers are lateinit and assigned only in onAttach, so reading either of them
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var notificationPermissionHandler: PermissionRequestController

    override fun onAttach(context: Context) {
        super.onAttach(context)
        backgroundLocationPermissionHandler = backgroundLocationRequest(context)
        notificationPermissionHandler = notificationRequest(context)
    }

    /**
     * Non-null only from onCreateView until cleanup; outside that window the binding getter's
     * requireNotNull throws IllegalArgumentException.
     */
    var _binding: RefreshListBaseBinding? = null
    val binding get() = requireNotNull(_binding)

    /**
     * Read through the binding, so it is available only while the view exists.
     */
    override val viewModel: SavedActions
        get() = requireNotNull(binding.viewModel)

    override val navigation: NavigationKey
        get() = Navigation("SavedView", 2131689480)

    /**
     * Runs in the view lifecycle scope, so an unfinished suspend handler is cancelled when the
     * view is destroyed.
     */
    override fun onMenuItemSelected(itemId: Int) {
        viewLifecycleOwner.lifecycleScope.launch { onMenuClick(itemId) }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = RefreshListBaseBinding.inflate(inflater, container, false)
        // Scoped to this fragment, so the same view model instance outlives view recreation and is
        // handed to each new binding.
        val viewModel = ViewModelProvider(this)[SavedViewModelImpl::class.java]
        binding.viewModel = viewModel
        // Lets the bound layout observe data only while the view lifecycle is active.
        binding.lifecycleOwner = viewLifecycleOwner
        _binding = binding
        return binding.root
    }

    override fun onPostViewCreated(savedInstanceState: Bundle?) {

        binding.retryButton.setOnClickListener(this)
        binding.refreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { viewModel.refresh() })
        // Sets the indicator at once from the current value, before the collector below starts
        // receiving updates.
        binding.refreshLayout.isRefreshing =
            viewModel.loading.value
        collectFlow(viewModel.loading) { binding.refreshLayout.isRefreshing = it }

        val listView = binding.listView
        val adapter = savedRecycleViewAdapter

        listView.setHasFixedSize(false)
        // Orientation 1 is vertical and the layout is not reversed; the divider below also uses
        // vertical orientation 1.
        listView.layoutManager = LinearLayoutManager(listView.context, 1, false)
        listView.addItemDecoration(DividerItemDecoration(listView.context, 1))
        listView.adapter = adapter

        // Item events of the list are handled by this fragment
        savedRecycleViewAdapter.onLinkAction = SavedFragmentCallback(this, 2)

        // uiState is typed Any?, so its value is cast to a list before the rows are updated.
        collectFlow(viewModel.uiState) { updateList(it as List<Any?>?) }

        // A place's delete confirmation, and its new name and tags
        routing.onOptionsResult(SavedCallback(this, 2))
        routing.onActionResult(SavedFragmentCallback(this, 3))
        // A place's photo drawn on the style picker's photo opens the photo dialog; its edited
        // address draws the photo again, its saved place is stored.
        photoDialogManager.registerResultListeners(SavedCallback(this, 3)) { location, params -> SavedFragmentCallback(this, 4)(location, params) }
        routing.onPickerResult(SavedFragmentCallback(this, 5))
        collectFlow(viewModel.messages) { showPhoto(it) }

        // Result of the delete-all confirmation dialog
        val deleteAllRouting = routing
        // Confirming the dialog calls deleteAll, which clears every saved place while the loading
        // indicator is shown.
        val deleteAllHandler = ResultCallbackAdapter(0) { viewModel.deleteAll() }
        DialogHelper.registerBundleResultListener(
            deleteAllRouting.fragment,
            "DeleteAllConfirmDialog",
            BundleArgsCallback(deleteAllHandler)
        )

        // The format picked to export places, and the places read from an imported file
        routing.onImportExportResult(SavedFragmentCallback(this, 0))
        collectFlow(viewModel.events) { confirmImport(it) }

        // Result of the import confirmation dialog
        val importRouting = routing
        val importHandler = BundleActionDispatcher(1, SavedCallback(this, 0))
        DialogHelper.registerBundleResultListener(
            importRouting.fragment,
            "ImportConfirmDialog",
            BundleArgsCallback(importHandler)
        )

        // A place's notification radius
        routing.onClearResult(SavedFragmentCallback(this, 1))

        // Result of the sort dialog
        val sortRouting = routing
        val sortHandler = BundleActionDispatcher(7, SavedCallback(this, 1))
        DialogHelper.registerBundleResultListener(
            sortRouting.fragment,
            "SortDialog",
            BundleArgsCallback(sortHandler)
        )

        // The number of filters in use shows above the list while any is set.
        collectFlow(viewModel.filters) { filters ->
            binding.titleView.text = getString(R.string.saved_filters_count, filters.size)
            // For example, two filters show the count 2 with the container visible; an empty set
            // hides the container.
            binding.actionContainer.isVisible = filters.isNotEmpty()
        }
    }

    /**
     * Dropping the binding releases the view; any binding or viewModel access after this point
     * throws.
     */
    override fun cleanup() {
        _binding = null
    }

}
