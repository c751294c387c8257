package app.connectivity

suspend fun ConnectivityViewModel.errorFlow() {
    // LocationFragment answers this emission with the location permission request.
    bluetoothRequests.emit(Unit)
}
