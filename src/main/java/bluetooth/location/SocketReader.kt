/*
 * Reads NMEA lines from a connected socket while the owner is Running, parses each one with its
 * receive time, and appends successful fixes to pendingSentences under the owner's lock; use
 * closes the socket on every exit.
 */
package bluetooth.location

import android.bluetooth.BluetoothSocket
import app.location.reader.ServiceState.Running

internal class SocketReader(
  val socket: BluetoothSocket,
  val owner: BluetoothLocationSource
) {

  suspend fun run() {
    socket.use {
      val reader = socket.inputStream.bufferedReader()
      // The loop also ends when readLine returns null at the end of the stream.
      while (owner.state == Running) {
        val fix = owner.sentenceParser2.parseSentence(
          receiveTime = System.currentTimeMillis(),
          sentence = reader.readLine() ?: break
        )
        // Sentences that fail to parse are skipped
        fix?.onSuccess { f ->
          synchronized(owner) {
            owner.pendingSentences.add(f)
          }
        }
      }
    }
  }
}
