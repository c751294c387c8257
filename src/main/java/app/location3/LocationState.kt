package app.location3

/**
 * The problems the location check looks for, in the order they are checked.
 */
enum class LocationState {
    NoLocationPermission,
    NoPreciseLocationPermission,
    GpsDisabled,
    NoInternetConnection,
    NoLocation
}
