package app.connectivity

import app.location3.LocationState

suspend fun ConnectivityViewModel.noInternet() {
    ConnectivityViewModel.checkMissingItems(this)
    val info = stateFlow.value
    // Opens the app details settings only when the source is NoInternetConnection.
    if (info?.source == LocationState.NoInternetConnection) {
        permissionRequests.emit(Unit)
    }
}
