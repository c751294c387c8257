package com.melralor.gps.coordinates.lite.ui.saved

// SavedViewModelImpl's members whose parts are not in the build yet (export service, share intents,
// photo drawing, import results). They join SavedViewModelImpl, and SavedActions names them, as
// those parts come in. The constructor parameters they read:
//     val intentGenerator: ShareIntents, val gpsExportService: GpsExportService,
//     val photoDialogHelper: PhotoDialogHelper

    val _messages = StateFlowFactory.mutableEvents<Any>()

    val _events = StateFlowFactory.mutableEvents<List<SavedLocationResult>>()

    override val messages: DrawableState<*>
        get() = _messages

    override val events: EventSource<*>
        get() = _events

    override fun processLocations(index: Int, locationDataList: List<LocationData2>) {
        launchTask(SaveLocationLambda(this@SavedViewModelImpl, locationDataList, index, null))
    }

    override fun importLocations(savedLocations: List<SavedLocationData>) {
        launchWithLoading { collectItems(this@SavedViewModelImpl, savedLocations.map { SavedLocationDataCompat(it) }) }
    }

    override fun shareLocation(savedLocation: SavedLocationData) {
        launchTask(ShareFilesCoroutine(this@SavedViewModelImpl, savedLocation, null))
    }

    override fun selectLocation(savedLocation: SavedLocationData?) {
        launchTask(ImportFileLambda(this@SavedViewModelImpl, savedLocation, null))
    }

    override fun attachFile(file: File, takenAt: Long?, locationData: LocationData2) {
        launchTask(ExportLocationLambda(this@SavedViewModelImpl, file, takenAt, locationData, null))
    }

    override fun exportToUri(outUri: Uri) {
        launchTask(ImportFileCoroutine(this@SavedViewModelImpl, outUri, null))
    }

    /**
     * Produces exactly one result per input, in input order. Failures become
     * SavedLocationResult(null) instead of being dropped.
     */
    suspend fun mapLocations(
        results: List<TaskResult>
    ) {
        val mappedLocations = results.map { result ->
            when (result) {
                is SuccessResult -> {
                    val point = result.point
                    val lat = point.latitude
                    // Bounds are inclusive: 90.0 passes, 90.5 throws. A throw aborts the whole
                    // batch, so no event is sent.
                    require(lat in -90.0..90.0) { "Latitude ($lat) has to be between -90.0 and 90.0" }

                    val lon = point.longitude
                    require(lon in -180.0..180.0) { "Longitude ($lon) has to be between -180.0 and 180.0" }
                    // Points without a time are stamped with the current time.
                    val timeMillis = (point.time ?: Timestamp.now()).toEpochMillis()
                    val location = Location("").apply {
                        this.latitude = lat
                        this.longitude = lon
                        time = timeMillis
                    }
                    val converted = LocationFactory.fromAndroidLocation(location, LocationSource.GPS)
                    // Null when the point has no accuracy.
                    val accuracy = point.accuracy?.let { ValueWithAccuracy(it.toDouble(), null) }
                    SavedLocationResult(
                        LocationConversions.toSavedLocation(
                            AppFunctions.applySettings(
                                converted.copy(accuracy = accuracy),
                                localStorage.displaySettings()
                            ),
                            LocationDataParams(point.name, 30)
                        )
                    )
                }
                is RecordResult -> {
                    // A new id is drawn on every call, so mapping the same record twice yields two
                    // different ids.
                    val uuid = UUID.randomUUID().toString()
                    SavedLocationResult(
                        LocationConverter.fromRecord(
                            locationRecord = result.record,
                            id = uuid
                        )
                    )
                }

                is FailureResult -> SavedLocationResult(null)
            }
        }

        // The whole batch is emitted as a single event.
        send(_events, mappedLocations)
    }
}
