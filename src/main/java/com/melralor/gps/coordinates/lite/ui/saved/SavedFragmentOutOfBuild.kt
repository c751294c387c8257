package com.melralor.gps.coordinates.lite.ui.saved

// SavedFragment's lines whose parts are not in the build yet: the photo dialog and its results.
// `ResultCallbackAdapter(this, n)` here is SavedFragmentCallback(this, n). They join
// SavedFragment.onPostViewCreated as those parts come in.

        photoDialogManager.registerResultListeners(SavedCallback(this, 3), ResultCallbackAdapter(this, 4))
        routing.onPickerResult(ResultCallbackAdapter(this, 5))
        collectFlow(viewModel.messages, SavedMessagesCoroutine(this, null))

    @Inject
    lateinit var photoDialogManager: PhotoDialogLauncher

    @Inject
    lateinit var appService: AppService

// SavedCallback's kind 3 (photo dialog result):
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


// SavedFragmentCallback's id 5 (photo result):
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
