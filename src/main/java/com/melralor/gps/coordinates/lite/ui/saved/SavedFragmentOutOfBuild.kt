package com.melralor.gps.coordinates.lite.ui.saved

// SavedFragment's lines whose parts are not in the build yet. They join SavedFragment as those
// parts come in.

    @Inject
    lateinit var appService: AppService

// SavedItemClickCoroutine's photo branch (preview, or export without a file):
    val photoData = dataLocation.locationPhoto
    if (anchorView.id == R.id.locationPhoto) {
        // With no photo, tapping the thumbnail opens export without a file.
        if (photoData != NoPhoto) {
            routeNavigator.navigateToPreview(dataItem)
        } else {
            routeNavigator.launchExport(dataItem, null)
        }
