package app.connectivity

suspend fun ConnectivityViewModel.errorFlow() {
    // Carries no payload; collectors of connectivityRequest decide the action.
    connectivityRequest.emit(Unit)
}
