package app.map.handlers

// Parts of the map screen's first-commit code that wait for types not in the build yet; they
// join their files again when those come in.
//
// MapFragment (the photo callbacks, for types not in the tree):
//
//        routing.setAddressCallback(::showAddressLabel)
//        routing.setLocationReadyCallback(::onLocationReady)
//        routing.setReorderCallback(::onReorder)
//        routing.setTitleCallback(::onTitleChange)
//        routing.setLoginCallback(::onLoginClick)
//        // The photo prompt (maybeShowPhotoPrompt below): AppEvent and its handler onStateStarted
//        // are not in the tree; getEvents carries the drawn photos now.
//        collectFlow(viewModel.getEvents()) { event -> onStateStarted(event) }
//        routing.setImageCallback(::getImage)
//
// MapViewModelImpl (the photo manager dialog.PhotoManager, the photo prompt events, the stored
// selection):
//
//    override fun addLocation(locationData: NewLocationData) {
//        runTask {
//            photoDialog.addLocation(locationData)
//        }
//    }
//
//    fun maybeShowPhotoPrompt() {
//        val currentLocation = lastLocation.value ?: return
//        // The prompt is shown at most once per view model, and only once a location exists. The
//        // flag is set before launching, so a repeated call cannot queue a second event.
//        if (!photoPromptShown.value) {
//            photoPromptShown.value = true
//            viewModelScope.launch {
//                // The shared flow has no replay or buffer. If nothing is collecting, the event is
//                // dropped, and the flag stays set.
//                eventFlow.emit(AppEvent.ShowPhotoPrompt(currentLocation))
//            }
//        }
//    }
//
//    override fun selectSavedLocation(savedLocation: NewLocationData) {
//        runTask {
//            // Stored info is cleared and the new location written before it becomes the selected
//            // one.
//            dataManager.clearLocationInfo()
//
//            preferences.edit {
//                LocationInfo.save(
//                    savedLocation.longitude,
//                    savedLocation.latitude,
//                    savedLocation.address,
//                    savedLocation.url
//                )
//            }
//
//            setLocationData(savedLocation)
//        }
//    }
//
//    override fun reorderLocation(locationData: NewLocationData, index: Int) {
//        runTask {
//            locationData.index = index
//            recordingExtension.add(locationData)
//        }
//    }
