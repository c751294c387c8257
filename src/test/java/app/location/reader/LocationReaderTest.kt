/*
 * Drives LocationReaderManager with Robolectric's location, GNSS and Bluetooth shadows, recording
 * every reading and state change through one listener. The process lifecycle from
 * AppLifecycleTracker is moved by hand with process: the client runs while the process is resumed
 * and stops on ON_STOP. tearDown detaches the reader and stops the process so the next test starts
 * stopped. The tests cover a GPS fix with satellites and an NMEA height, permission gating and
 * restart, a fused reader that fails to start, and Bluetooth NMEA lines parsed into a fix.
 */
package app.location.reader

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.location.GnssStatus
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.ParcelUuid
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import app.lifecycle2.AppLifecycleTracker
import app.location.LocationData
import app.location.SatelliteInfo
import com.melralor.gps.coordinates.lite.TestProcess
import java.util.UUID
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocationReaderTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Every delivered reading in order, so last() is the newest.
     */
    private val readings = mutableListOf<LocationData>()
    /**
     * Every state change in order; the restart test compares the whole sequence.
     */
    private val states = mutableListOf<ServiceState>()
    private val listener = object : LocationListener {
        override fun onLocationChanged(location: LocationData) { readings += location }
        override fun onStateChanged(state: ServiceState) { states += state }
    }

    /**
     * Kept for tearDown, because the process lifecycle keeps its observers across tests.
     */
    private var reader: LocationReaderManager? = null

    @Before
    fun setUp() = TestProcess.start()

    // The process lifecycle outlives the test, so the reader stops observing it.
    @After
    fun tearDown() {
        reader?.let { requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycle.removeObserver(it) }
        process(Lifecycle.Event.ON_STOP)
    }

    private fun reader(type: ReaderType) =
        LocationReaderManager(ReaderParams(type, 1.seconds, 0.0), ReaderConfig(app)).apply { addOnChangeListener(listener); reader = this }

    private fun GnssStatus.Builder.satellite(used: Boolean) =
        addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30f, 45f, 90f, true, true, used, false, 0f, false, 0f)

    // Robolectric gives each test a new Application but keeps the process lifecycle, so the tests
    // move it themselves.
    private fun process(event: Lifecycle.Event) =
        (requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycle as LifecycleRegistry).handleLifecycleEvent(event)

    @Test
    fun gpsFixReachesTheListenerWithAltitudeAndSatellites() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)!!
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // With permission granted and the process resumed, the reader delivers fixes without
        // start() being called.
        process(Lifecycle.Event.ON_RESUME)
        reader(GpsReaderType(AccuracyLevel.High))

        // Three satellites, two of them used in the fix, read back as SatelliteInfo(3, 2).
        shadowOf(locationManager).simulateGnssStatus(GnssStatus.Builder().satellite(true).satellite(true).satellite(false).build())
        // The GGA sentence is sent before the location, and the test expects its height on that
        // reading.
        shadowOf(locationManager).simulateNmeaMessage(GGA, 1L)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 47.5; longitude = 8.25; altitude = 432.0; accuracy = 4f; time = 1_000L
        })
        // Idling runs the queued main-looper work before the readings are checked.
        shadowOf(Looper.getMainLooper()).idle()

        val reading = readings.last()
        assertEquals(47.5, reading.coordinate.latLng.latitude, 1e-9)
        // The altitude is the Location's own 432 m, kept apart from the NMEA height below.
        assertEquals(432.0, reading.altitude!!.value, 1e-9)
        assertEquals(SatelliteInfo(3, 2), reading.satelliteInfo)
        // The GGA sentence's height above the ellipsoid (545.4 m altitude plus 46.9 m geoidal
        // separation) is recorded through the NMEA listener.
        assertEquals(592.3, reading.altitudeApi!!, 1e-9)
    }

    @Test
    fun readerStateWithoutPermissionAndAfterRestart() {
        shadowOf(app.getSystemService(LocationManager::class.java)!!).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        process(Lifecycle.Event.ON_RESUME)
        val reader = reader(GpsReaderType(AccuracyLevel.Medium))
        // Without the location permission nothing runs and the client is not started.
        assertNull(runBlocking { reader.runWhenPermitted { 1 } })
        assertEquals(ServiceState.Stopped, reader.locationClient.state)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        reader.start()
        assertEquals(ServiceState.Running, reader.locationClient.state)

        // In the background the client stops; back in the foreground it is started again.
        process(Lifecycle.Event.ON_STOP)
        assertEquals(ServiceState.Stopped, reader.locationClient.state)
        process(Lifecycle.Event.ON_RESUME)
        // Four changes: the stop before permission, the start, the stop on ON_STOP and the restart
        // on resume.
        assertEquals(listOf(ServiceState.Stopped, ServiceState.Running, ServiceState.Stopped, ServiceState.Running), states)
        assertEquals(ServiceState.Running, reader.locationClient.state)
    }

    @Test
    fun fusedReaderWithoutPlayServicesFailsToStart() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        process(Lifecycle.Event.ON_RESUME)
        reader(FusedReaderType(AccuracyLevel.High))
        // The client's request goes to Play services, which this machine lacks; the failed answer
        // is FailedToStart, and the reader leaves it so until the next resume.
        repeat(100) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Exactly one change, FailedToStart, with no Running before it.
        assertEquals(listOf(ServiceState.FailedToStart), states)
    }

    @Test
    fun bluetoothNmeaLinesBecomeAFix() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT)
        // The device advertises this UUID, and the test feeds the socket made for it, so the
        // reader must connect with this UUID to see the lines.
        val uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        val device: BluetoothDevice = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(device).setName("GNSS-1")
        shadowOf(device).setUuids(arrayOf(ParcelUuid(uuid)))
        // The device is reachable only as a bonded device, named GNSS-1 to match the reader type.
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setBondedDevices(setOf(device))
        // Bytes written to the feeder are what the socket's input stream returns.
        val feeder = shadowOf(device.createRfcommSocketToServiceRecord(uuid)).inputStreamFeeder
        process(Lifecycle.Event.ON_RESUME)
        reader(BluetoothReaderType("GNSS-1"))

        // A line with a wrong checksum and one that is no sentence are skipped.
        feeder.write("${GGA.dropLast(2)}00\r\nnot nmea\r\n$GGA\r\n$RMC\r\n".toByteArray())
        feeder.flush()
        repeat(50) {
            // Only RMC supplies speed, so the test waits for a reading that has one, up to 50
            // rounds of a second of looper time each.
            if (readings.none { it.legacyLocation.hasSpeed() }) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            }
        }
        feeder.close()

        val fix = readings.last { it.legacyLocation.hasSpeed() }.legacyLocation
        // 4807.038 N is 48° plus 7.038' = 48.1173°, and 01131.000 E is 11° 31' = 11.516667°.
        assertEquals(48.1173, fix.latitude, 1e-6)
        assertEquals(11.516667, fix.longitude, 1e-6)
        // The altitude is the GGA 545.4 m field, with no geoidal separation added.
        assertEquals(545.4, fix.altitude, 1e-9)
        // The accuracy is the GGA HDOP of 0.9 times 4.
        assertEquals(0.9f * 4, fix.accuracy, 1e-5f)
        // Speed and bearing are the RMC fields 022.4 and 084.4 taken as written.
        assertEquals(22.4f, fix.speed, 1e-5f)
        assertEquals(84.4f, fix.bearing, 1e-5f)
        // GGA reports 08 satellites, which shows as 8 seen and 8 used.
        assertEquals(SatelliteInfo(8, 8), readings.last().satelliteInfo)
    }

    /**
     * NMEA sentences shared by the GPS and Bluetooth tests, both read as valid, one carrying
     * position, height and HDOP, the other speed and bearing.
     */
    companion object {
        const val GGA = "\$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47"
        const val RMC = "\$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A"
    }
}
