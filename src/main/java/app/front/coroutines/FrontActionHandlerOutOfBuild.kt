package app.front.coroutines

// FrontActionHandler's kinds that are not in the build: 3 (help: the front tutorial,
// FrontFragmentCoroutine) and 7 (a new photo of the place: the camera and style screens). They join
// FrontActionHandler (FrontActionHandler.kt) as those screens come in.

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
