/*
 * Emits on locationRequests, which LocationFragment answers by resolving location settings.
 */
package app.connectivity

suspend fun ConnectivityViewModel.consentRetry() {
    locationRequests.emit(Unit)
}
