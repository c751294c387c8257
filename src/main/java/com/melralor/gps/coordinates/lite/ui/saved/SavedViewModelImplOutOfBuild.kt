package com.melralor.gps.coordinates.lite.ui.saved

// SavedViewModelImpl's member whose parts are not in the build yet (the single place's share).
// It joins SavedViewModelImpl, and SavedActions names it, as those parts come in.

    override fun shareLocation(savedLocation: SavedLocationData) {
        launchTask(ShareFilesCoroutine(this@SavedViewModelImpl, savedLocation, null))
    }
