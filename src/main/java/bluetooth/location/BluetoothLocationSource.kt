/*
 * Reads locations from a bonded Bluetooth device picked by exact name, streaming NMEA sentences
 * over RFCOMM. start launches two coroutines on the shared scope. ConnectJob connects and hands
 * the socket to SocketReader, which appends parsed fixes to pendingSentences. LocationPollLoop
 * drains that buffer every pollInterval and dispatches locations. Both loops end once state
 * becomes FailedToStart or Stopped, and every access to the buffer synchronizes on this source
 * object.
 */
package bluetooth.location

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.location.Location
import androidx.core.content.ContextCompat
import java.io.IOException
import app.core4.CommonUtils
import app.gps.GpsFix
import app.gps.NmeaParser
import app.location.Bluetooth
import app.location.LocationSource
import app.location.reader.LocationListener
import app.location.reader.ServiceState.Connecting
import app.location.reader.ServiceState.FailedToStart
import app.location.reader.ServiceState.Stopped
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.time.Duration

public class BluetoothLocationSource(
  onChangeListener: LocationListener,
  val deviceName: String,
  val pollInterval: Duration
) : LocationSourceBase(onChangeListener) {

  private var attempts: Int = 0
  private var readJob: Job? = null
  /**
   * Internal so that ConnectJob can replace it with each retry job, which lets stop cancel the
   * latest attempt.
   */
  internal var connectJob: Job? = null
  /**
   * Written by SocketReader on the IO dispatcher and trimmed by LocationPollLoop, so each access
   * must hold the lock on this source.
   */
  internal val pendingSentences: MutableList<GpsFix> = mutableListOf()
  /**
   * requireNotNull makes construction throw if the system service is unavailable.
   */
  private val bluetoothManager: BluetoothManager =
    requireNotNull(ContextCompat.getSystemService(getContext(), BluetoothManager::class.java))
  internal val sentenceParser2: NmeaParser = NmeaParser
  override val isActive: Boolean
    get() = false
  override val source: LocationSource = Bluetooth(name = deviceName)

  @SuppressLint("MissingPermission")
  internal suspend fun connectToDevice(device: BluetoothDevice): BluetoothSocket =
    withContext(Dispatchers.IO) {
      // Connects over RFCOMM to the first service UUID the device reports; the call blocks, hence
      // the IO dispatcher. A failed connect closes the socket before the error reaches the retry.
      device.createRfcommSocketToServiceRecord(device.uuids.first().uuid)
        .apply { try { connect() } catch (e: IOException) { close(); throw e } }
    }

  @SuppressLint("MissingPermission")
  override fun start() {
    // Throws IllegalArgumentException before any state change when permissions are missing.
    require(CommonUtils.hasBluetoothPermissions()) {
      "No bluetooth permission"
    }
    // A null adapter gives an empty list, so it ends in FailedToStart the same way as an unknown
    // name.
    bluetoothManager.adapter
      ?.bondedDevices
      ?.toList()
      .orEmpty()
      .firstOrNull { it.name == deviceName }
      .let { device ->
        if (device == null) {
          setState(newState = FailedToStart)
        } else {
          setState(newState = Connecting)
          // Requests fresh service records; connectToDevice takes the first UUID the device
          // reports.
          device.fetchUuidsWithSdp()
          if (state == Connecting) {
            connectJob = scope.launch {
              ConnectJob(
                owner = this@BluetoothLocationSource,
                device = device
              ).run()
            }
          }
          // Launched even if no connect job was started; the loop returns at once when state is
          // FailedToStart or Stopped.
          readJob = scope.launch {
            LocationPollLoop(
              owner = this@BluetoothLocationSource
            ).run()
          }
        }
      }
  }

  override fun stop() {
    // State is set before cancelling, so a cancelled ConnectJob sees Stopped and schedules no
    // retry.
    setState(newState = Stopped)
    connectJob?.cancel()
    readJob?.cancel()
    connectJob = null
    readJob = null
  }

  /**
   * This source keeps no cached position, so it always returns null.
   */
  override suspend fun fetchLastLocation(): Location? = null
}
