package com.melralor.gps.coordinates.lite.ui.saved

// SavedViewModelImpl's members whose parts are not in the build yet (the single place's share,
// photo drawing). They join SavedViewModelImpl, and SavedActions names them, as those parts come
// in. The constructor parameter they read besides the built ones:
//     val photoDialogHelper: PhotoDialogHelper

    val _messages = StateFlowFactory.mutableEvents<Any>()

    override val messages: DrawableState<*>
        get() = _messages

    override fun shareLocation(savedLocation: SavedLocationData) {
        launchTask(ShareFilesCoroutine(this@SavedViewModelImpl, savedLocation, null))
    }

    override fun selectLocation(savedLocation: SavedLocationData?) {
        launchTask(ImportFileLambda(this@SavedViewModelImpl, savedLocation, null))
    }

    override fun attachFile(file: File, takenAt: Long?, locationData: LocationData2) {
        launchTask(ExportLocationLambda(this@SavedViewModelImpl, file, takenAt, locationData, null))
    }

