package com.melralor.gps.coordinates.lite.ui.saved

// SavedFragment's lines whose parts are not in the build yet. They join SavedFragment as those
// parts come in.

    @Inject
    lateinit var appService: AppService
