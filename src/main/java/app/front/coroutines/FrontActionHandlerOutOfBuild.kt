package app.front.coroutines

// FrontActionHandler's kind that is not in the build: 7 (a new photo of the place: the camera and
// style screens). It joins FrontActionHandler (FrontActionHandler.kt) as those screens come in.

            7 -> {
                val it = value as LocationRecord
                fragment.locationActions.showRecordEditor(it, null)
            }
