package app.connectivity

suspend fun ConnectivityViewModel.consentUpdate() {
    // LocationFragment answers this emission with the precise location permission request.
    settingsRequests.emit(null)
}
