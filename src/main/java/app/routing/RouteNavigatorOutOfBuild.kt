package app.routing

// RouteNavigator's members whose types are not in the build yet (photo drawing, photo explorer);
// they join RouteNavigator when those parts come in, with the constructor parameters they read:
//     val cameraChooser: DrawRepository, val settings: SharedHelper,
//     val photoExplorer: TypedWrapper

    fun registerDeleteConfirmListener(callback: (Bundle) -> Unit) {
        val listener = ValueCallbackAdapter(0, callback)
        val bundleListener = BundleArgsCallback(listener, 9)
        // The tag must match the one the dialog is shown under, or its result never reaches this
        // listener.
        DialogHelper.registerBundleResultListener(fragment, "DeleteConfirmDialog", BundleArgsCallback(bundleListener, 8))
    }

    fun registerExportTypeListener(callback: (DialogAction, Bundle) -> Unit) {
        val listener = BundleArgsCallback(callback, 2)
        val bundleListener = BundleArgsCallback(listener, 4)
        DialogHelper.registerBundleResultListener(fragment, "ExportTypePickerDialog", BundleArgsCallback(bundleListener, 8))
    }

    fun registerLatLngListener(callback: (LatLng2) -> Unit) {
        val wrapper = ResultWrapper(1, callback)
        val listener = ValueCallbackAdapter(4, wrapper)
        DialogHelper.registerBundleResultListener(fragment, "LatLngDialog", BundleArgsCallback(listener, 8))
    }

    fun registerNameTagsListener(callback: (DialogAction, Bundle) -> Unit) {
        val listener = PairCallbackAdapter(callback, 0)
        val dispatcher = ActionDispatcher(1, listener)
        DialogHelper.registerBundleResultListener(fragment, "NameTagsDialog", BundleArgsCallback(dispatcher, 8))
    }

    fun registerRadiusListener(callback: (DialogAction, Bundle) -> Unit) {
        val listener = BundleArgsCallback(callback, 1)
        val bundleListener = BundleArgsCallback(listener, 6)
        DialogHelper.registerBundleResultListener(fragment, "RadiusDialog", BundleArgsCallback(bundleListener, 8))
    }

    fun registerStylePreviewListener(callback: (DialogAction, Bundle) -> Unit) {
        val listener = BundleArgsCallback(callback, 3)
        DialogHelper.registerBundleResultListener(fragment, "StylePreviewFragment", BundleArgsCallback(listener, 7))
    }

    fun navigateToDynamicData(locationData: LocationData2, selectedType: File) {
        // Every mode other than ALL is sent as single.
        val type = if (locationData.mode == LocationMode.ALL) "all" else "single"
        val items = settings.getDisplayItems(locationData)
        // A missing or non-numeric stored value makes toIntOrNull return null, so it also selects
        // the in-app camera.
        val cameraValue = (settings.preferences as AppSettings).getString(2132018225)
        // A stored value of 0 selects the system camera, anything else the in-app one.
        val cameraMode = if (cameraValue?.toIntOrNull() == 0) CameraMode.SystemCamera else CameraMode.InsideTheApp
        val additionalArgs = bundleOf("routing_data" to locationData)
        // This when has no else branch, so a new CameraMode value stops compilation here until it
        // is mapped.
        val cameraSource = when (cameraMode) {
            CameraMode.SystemCamera -> CameraSource.SystemCamera
            CameraMode.InsideTheApp -> CameraSource.InsideTheApp
        }
        val dynamicData = items.map { DynamicData(it.key, it.label, it.value) }
        val dataBundle = DynamicDataBundle(type, cameraSource, dynamicData)
        navigate(
            2131362458,
            bundleOf("dynamicDataBundle" to dataBundle, "additionalArgs" to additionalArgs, "selectedFile" to selectedType),
        )
    }

