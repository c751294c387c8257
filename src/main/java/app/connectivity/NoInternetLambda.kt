package app.connectivity

import app.location3.LocationState

suspend fun ConnectivityViewModel.noInternet() {
    checkMissingItems()
    val info = stateFlow.state.value
    // Opens the app details settings only when the source is NoInternetConnection.
    if (info.source == LocationState.NoInternetConnection) {
        permissionRequests.emit(Unit)
    }
}
