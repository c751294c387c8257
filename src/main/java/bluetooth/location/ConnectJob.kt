/*
 * Makes one connection attempt: it connects, marks the owner Running, and reads the socket until
 * it ends or fails. Unless the source was stopped or failed to start, it then returns to
 * Connecting and launches a fresh attempt 1 s later, stored in owner.connectJob.
 */
package bluetooth.location

import android.bluetooth.BluetoothDevice
import app.location.reader.ServiceState.Connecting
import app.location.reader.ServiceState.FailedToStart
import app.location.reader.ServiceState.Running
import app.location.reader.ServiceState.Stopped
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ConnectJob(
  val owner: BluetoothLocationSource,
  val device: BluetoothDevice
) {

  suspend fun run() {
    // runCatching absorbs connect and read errors, including cancellation, so every ending reaches
    // the state check below.
    runCatching {
      val s = owner.connectToDevice(
        device = device
      )
      owner.setState(newState = Running)
      withContext(context = Dispatchers.IO) {
        SocketReader(
          socket = s,
          owner = owner
        ).run()
      }
    }
    // These states mean stop ran or startup failed, and returning ends the retry chain.
    if (
      owner.state == FailedToStart ||
      owner.state == Stopped
    ) {
      return
    }
    owner.setState(newState = Connecting)
    // Fixed back-off of 1_000 ms between attempts.
    delay(1_000)
    // Retry the connection in a fresh job while still connecting
    if (owner.state == Connecting) {
      owner.connectJob = owner.scope.launch {
        ConnectJob(
          owner = owner,
          device = device
        ).run()
      }
    }
  }
}
