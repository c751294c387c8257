/*
 * Subscribes to the view model's filteredItems with collectLatest and an empty body, so it
 * suspends while the flow keeps emitting.
 */
package app.elevation

import kotlinx.coroutines.flow.collectLatest

suspend fun MapViewModel.collectFlow() {
        this.filteredItems.collectLatest { }
    }
