package com.melralor.gps.coordinates.lite.ui.saved

// SavedFragment's lines whose parts are not in the build yet: the row popup (ActionLambda kind 3),
// the photo dialog, the name/tags, radius and export-type results, import and its confirmation.
// `ResultCallbackAdapter(this, n)` here is SavedFragmentCallback(this, n). They join
// SavedFragment.onPostViewCreated as those parts come in.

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

        routing.onClearResult(ResultCallbackAdapter(this, 1))

    /**
     * Initialized as a property, so registration happens when the fragment is constructed, before
     * any view exists.
     */
    val uriLauncher: ResolutionLauncher =
        registerForResult(SavedFragmentCallback(this), DocumentContract(1)) as ResolutionLauncher

    @Inject
    lateinit var photoDialogManager: PhotoDialogLauncher

    @Inject
    lateinit var shareIntents: ShareIntents

    @Inject
    lateinit var appService: AppService

    @Inject
    lateinit var geofenceManager: PermissionChecker

// SavedCallback's kinds 0 and 3 (import confirmation, photo dialog result):
            0 -> fragment.viewModel.importLocations(p1 as List<SavedLocationData>)
            else -> {
                // Any kind other than 0, 1 or 2 expects a DrawResultWithLocation. Another argument
                // type throws ClassCastException.
                val result = p1 as DrawResultWithLocation
                fragment.viewModel.saveTrack(
                    result.drawResult.inputFile,
                    result.drawResult.styleId,
                    result.locationData
                )
            }

// SavedMenuClickCoroutine's export and import branches (after deleteAllData):
    } else if (menuItemId == R.id.exportData) {
        Analytics.instance.logEvent("ExportAllDataClick")

        // Export and import need the billing SDK to be enabled. Without it the user is sent to the
        // default route.
        if (billing.isSdkEnabled()) {
            viewModel.launchWithLoading(SavedListCollector(this))
        } else {
            routeNavigator.navigateToDefault()
        }
    } else if (menuItemId == R.id.importData) {
        Analytics.instance.logEvent("ImportDataClick")

        if (billing.isSdkEnabled()) {
            val allTypes = arrayOf("*/*")
            // runCatching swallows launch failures, so a picker that can't start does nothing
            // visible.
            runCatching { filePicker.launch(allTypes) }
        } else {
            routeNavigator.navigateToDefault()
        }

// SavedFragmentCallback's ids 0 (export-type result) and 5 (photo result):
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val locationDataList = first as List<LocationData2>
                val index = second as Int
                // The list arrives first and the index second, but the view model takes the index
                // first.
                `$this`.viewModel.onLocationListChanged(index, locationDataList)
            }
            else -> {
                val result = first as PhotoResult
                val locationData = second as LocationData2
                val viewModel = `$this`.viewModel
                val styleId = result.styleId
                viewModel.onPhotoResult(result.file, styleId, locationData)
            }

// SavedItemClickCoroutine's photo branch (preview, or export without a file):
    val photoData = dataLocation.locationPhoto
    if (anchorView.id == R.id.locationPhoto) {
        // With no photo, tapping the thumbnail opens export without a file.
        if (photoData != NoPhoto) {
            routeNavigator.navigateToPreview(dataItem)
        } else {
            routeNavigator.launchExport(dataItem, null)
        }
