package app.lifecycle2

/** The consent flow's names for an app start listener and an activity listener. */
typealias StartupTask = AppStartListener
typealias StartupCheck = ActivityListener
