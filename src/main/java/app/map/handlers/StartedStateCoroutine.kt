/*
 * Suspends until the fragment is at least STARTED, then calls applyMapState with false.
 */
package app.map.handlers

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.withStateAtLeast
import com.melralor.gps.coordinates.lite.ui.map.MapFragment

private suspend fun MapFragment.runWhenStarted() {
    lifecycle.withStateAtLeast(Lifecycle.State.STARTED) {
        applyMapState(false)
    }
}
