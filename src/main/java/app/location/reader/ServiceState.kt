package app.location.reader

/**
 * The state of the location reader and of each location source.
 */
enum class ServiceState {
    Stopped,
    Connecting,
    Running,
    FailedToStart,
    NoPermission,
    NoBackgroundPermission
}
