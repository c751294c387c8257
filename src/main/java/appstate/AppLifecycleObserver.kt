package appstate

/** Told of each activity the app creates. */
typealias AppLifecycleObserver = app.lifecycle2.ActivityListener
