package app.front.coroutines

// FrontActionHandler's kinds that are not in the build: 2 (the photo result dialog's file share,
// for app/photo/dialog's PhotoDialogLauncher), 3 (help: the front tutorial, FrontFragmentCoroutine)
// and 7 (a new photo of the place: the camera and style screens). They join FrontActionHandler
// (FrontActionHandler.kt) as those screens come in.
// Imports: model.FileShare

            2 -> {
                val it = value as FileShare
                val frontFragment = fragment
                val viewModel = frontFragment.viewModel
                val storedFile = it.storedFile
                viewModel.exportLocation(storedFile.file, storedFile.type, it.location)
            }
            3 -> {
                // The record only has its type checked. The coroutine is launched without it, in
                // the view lifecycle scope, so it is cancelled with the view.
                value as LocationRecord
                val frontFragment = fragment
                frontFragment.viewLifecycleOwner.lifecycleScope.launch(
                    block = FrontFragmentCoroutine(frontFragment, null)
                )
            }
            7 -> {
                val it = value as LocationRecord
                fragment.locationActions.showRecordEditor(it, null)
            }
