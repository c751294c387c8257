package com.melralor.gps.coordinates.lite.ui.saved

import actions.FragmentActionCallback
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import advert.viewer.BillingManager
import common.AppFunctions
import coroutines.launchJob
import dagger.hilt.android.AndroidEntryPoint
import app.ui.RefreshListBaseBinding
import decoration.DividerDecoration
import app.photo.dialog.PhotoDialogLauncher
import dialogs.ResultListenerAdapter
import fragments.DocumentContract
import fragments.ResolutionLauncher
import app.intent.ShareIntents
import javax.inject.Inject
import navigator.ConfirmResultHandler
import navigator.DialogResultHandler
import app.routing.RouteNavigator
import app.billing.util.FlexibleOperator
import app.permission.PermissionChecker
import app.quanovo.HiltSavedFragment
import app.quanovo.RefreshStateUpdater
import app.routing.ResultCallbackAdapter
import app.quanovo.SavedActions
import app.quanovo.SavedAdapterFactory
import app.quanovo.SavedCallback
import savedscreen.SavedEventsCoroutine
import savedscreen.SavedFiltersCoroutine
import app.quanovo.SavedFragmentCallback
import app.quanovo.SavedListUpdateCoroutine
import app.quanovo.SavedMenuClickCoroutine
import savedscreen.SavedMessagesCoroutine
import app.navigation.NavigationKey
import screens.ScreenDescriptor
import services.AppService
import app.files.FileStorage
import viewmodels.ViewModelLookup

/**
 * Screen for the saved-locations list. View state lives in _binding, which exists only from
 * onCreateView until cleanup.
 */
@AndroidEntryPoint
class SavedFragment : HiltSavedFragment<SavedActions>() {

    @Inject
    lateinit var flexibleOperator: FlexibleOperator

    @Inject
    lateinit var routing: RouteNavigator

    @Inject
    lateinit var photoDialogManager: PhotoDialogLauncher

    @Inject
    lateinit var shareIntents: ShareIntents

    @Inject
    lateinit var fileStorage: FileStorage

    @Inject
    lateinit var billingManager: BillingManager

    @Inject
    lateinit var savedRecycleViewAdapter: SavedAdapterFactory

    @Inject
    lateinit var permissionChecker: PermissionChecker

    @Inject
    lateinit var geofenceManager: PermissionChecker

    @Inject
    lateinit var appService: AppService

    /**
     * Null before onCreateView and after cleanup. Reading binding outside that window throws
     * IllegalArgumentException.
     */
    var _binding: RefreshListBaseBinding? = null
    val binding get() = requireNotNull(_binding)

    /**
     * Read through the binding, so it is only available while the view exists.
     */
    override val viewModel: SavedActions
        get() = requireNotNull(binding.viewModel)

    override val navigation: ScreenDescriptor
        get() = NavigationKey("SavedView", 2131689480)

    /**
     * Initialized as a property, so registration happens when the fragment is constructed, before
     * any view exists.
     */
    val uriLauncher: ResolutionLauncher =
        registerForResult(SavedFragmentCallback(this), DocumentContract(1)) as ResolutionLauncher

    override fun onMenuItemSelected(itemId: Int) {
        // Runs in the view's lifecycle scope, so the job is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launchJob(block = SavedMenuClickCoroutine(itemId, this, null))
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = RefreshListBaseBinding.inflate(inflater, container, false)
        val viewModel = ViewModelLookup(this).get(SavedViewModelImpl::class)
        binding.viewModel = viewModel
        // Ties data-binding observers to the view lifecycle, not the fragment, so they stop when
        // the view is torn down.
        binding.lifecycleOwner = viewLifecycleOwner
        _binding = binding
        return binding.root
    }

    override fun onPostViewCreated(savedInstanceState: Bundle?) {

        binding.retryButton.setOnClickListener(this)
        binding.refreshLayout.setOnRefreshListener(SavedFragmentCallback(this))
        // Seeded from the current value so the spinner is right immediately, before the collected
        // flow delivers anything.
        binding.refreshLayout.isRefreshing =
            viewModel.loading.value
        collectFlow(viewModel.loading, RefreshStateUpdater(this, null))

        val listView = binding.listView
        val adapter = savedRecycleViewAdapter

        // Item heights and count change with the data, so the size is not treated as fixed.
        listView.setHasFixedSize(false)
        // Orientation 1 is vertical; false means items are not laid out in reverse.
        listView.layoutManager = LinearLayoutManager(listView.context, 1, false)
        listView.addItemDecoration(DividerDecoration(listView.context))
        listView.adapter = adapter

        // Item events of the list are handled by this fragment
        savedRecycleViewAdapter.itemListener = ResultCallbackAdapter(this, 2)


        collectFlow(viewModel.uiState, SavedListUpdateCoroutine(this, null))

        // Result of the delete-all confirmation dialog
        val deleteAllRouting = routing
        // The key "DeleteAllConfirmDialog" must match the request key the dialog sends its result
        // under, or the result is never delivered.
        val deleteAllHandler = ConfirmResultHandler(0, FragmentActionCallback(1, this))
        AppFunctions.setResultListener(
            deleteAllRouting.fragment,
            "DeleteAllConfirmDialog",
            ResultListenerAdapter(ResultListenerAdapter(deleteAllHandler, 9), 8)
        )
        routing.onOptionsResult(SavedCallback(this, 2))
        routing.onActionResult(ResultCallbackAdapter(this, 3))
        photoDialogManager.registerResultListeners(SavedCallback(this, 3), ResultCallbackAdapter(this, 4))
        routing.onPickerResult(ResultCallbackAdapter(this, 5))
        collectFlow(viewModel.messages, SavedMessagesCoroutine(this, null))
        routing.onImportExportResult(ResultCallbackAdapter(this, 0))
        collectFlow(viewModel.events, SavedEventsCoroutine(this, null))


        // Result of the import confirmation dialog
        val importRouting = routing
        val importHandler = DialogResultHandler(1, SavedCallback(this, 0))
        AppFunctions.setResultListener(
            importRouting.fragment,
            "ImportConfirmDialog",
            ResultListenerAdapter(ResultListenerAdapter(importHandler, 9), 8)
        )

        // Result of the sort dialog
        val sortRouting = routing
        val sortHandler = DialogResultHandler(7, SavedCallback(this, 1))
        AppFunctions.setResultListener(
            sortRouting.fragment,
            "SortDialog",
            ResultListenerAdapter(sortHandler, 8)
        )

        collectFlow(
            viewModel.filters,
            SavedFiltersCoroutine(this, null)
        )
        routing.onClearResult(ResultCallbackAdapter(this, 1))
    }

    override fun cleanup() {
        // Drops the view reference so the destroyed view is not retained while the fragment lives
        // on.
        _binding = null
    }

}
