/*
 * Registers the owner's callback for owner.locationRequest with the fused client, and marks the
 * owner FailedToStart if registration fails while it is still Connecting.
 */
package bluetooth.location

import android.annotation.SuppressLint
import android.os.Looper
import app.location.reader.ServiceState.Connecting
import app.location.reader.ServiceState.FailedToStart
import kotlinx.coroutines.tasks.await

internal class LocationUpdatesJob(
  val owner: FusedLocationSource
) {

  @SuppressLint("MissingPermission")
  suspend fun run() {
    val result = runCatching {
      val task = owner.fusedClient.requestLocationUpdates(
        owner.locationRequest,
        owner.callback, requireNotNull(Looper.myLooper())
      )
      task.await()
    }
    // The state check keeps a stop during registration from being overwritten.
    if (owner.state == Connecting && result.isFailure) {
      owner.setState(newState = FailedToStart)
    }
  }
}
