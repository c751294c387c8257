package app.connectivity

suspend fun ConnectivityViewModel.consentUpdate() {
    // LocationFragment answers this emission with the coarse location permission request.
    bluetoothRequests.emit(Unit)
}
