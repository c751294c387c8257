/*
 * Checks how the location formatter turns saved places, fresh readings and bare coordinates into
 * display strings. Before each test, a named preferences file gets stored altitude and distance
 * unit choices. That file is wrapped in settings and a utility, and together with file storage
 * they build the formatter. The altitude and radius assertions depend on those stored unit values.
 * Both tests share one Sydney coordinate.
 */
package app.core4

import android.content.Context
import app.files.AppSettings
import app.files.FileStorage
import app.location.Coordinate
import app.location.Gps
import app.location.LatLng2
import app.location.SatelliteInfo
import app.location.ValueWithAccuracy
import app.location2.AllCoordinates
import app.location2.SingleCoordinates
import app.location4.Cloud
import app.location4.Local
import app.location4.LocationAddress
import app.location4.LocationMode
import app.location4.NewLocationData
import app.location4.NoPhoto
import app.location4.PhotoPath
import app.location4.SavedLocationData
import app.startup.AppInitializer
import app.time.ExportTimestamp
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import java.time.Instant
import kotlinx.datetime.Instant as KInstant
import modules.SettingsModule
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import util.Util

@RunWith(RobolectricTestRunner::class)
class LocationMapperTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var storage: FileStorage
    private lateinit var mapper: FragmentStore

    @Before
    fun start() {
        TestProcess.start()
        val preferences = context.getSharedPreferences("mapper", Context.MODE_PRIVATE)
        // commit() writes synchronously, so the formatter built below already sees these values.
        preferences.edit()
            .putBoolean(context.getString(R.string.app_loaded), false)
            .putString(context.getString(R.string.settings_altitude_unit), "4")
            .putString(context.getString(R.string.settings_distance_unit), "1")
            .commit()
        storage = SettingsModule.fileStorage(context)
        mapper = FragmentStore(context, Util(AppSettings(context, preferences, AppInitializer(context))), storage)
    }

    private val coordinate = Coordinate(LatLng2(-33.8688, 151.2093), ExportTimestamp(Instant.EPOCH), 4.0, Gps)

    @Test
    fun savedPlaceIsShownWithItsUnitsAddressAndPhotos() {
        // getOrThrow() fails the test at once if the file cannot be created, instead of passing on
        // a missing photo.
        val photo = storage.createTimestampedFile(KInstant.fromEpochMilliseconds(0), "jpg").getOrThrow()
        val place = SavedLocationData(
            id = "1", name = "Harbour", clearPhotoPath = PhotoPath(null, "abc.jpg"), photoPath = PhotoPath(photo.path, null),
            synced = false, saveDate = ExportTimestamp(Instant.EPOCH), tags = "sea", notificationRadius = 1500.0,
            satelliteInfo = SatelliteInfo(12, 9), coordinate = coordinate, altitude = ValueWithAccuracy(-10.0, null),
            altitudeApi = 20.0, address = LocationAddress("2000 Sydney", null, "Australia", "Bridge St 1"),
            locationMode = LocationMode.ALL
        )
        val view = mapper.formatLocationDetails(place)
        assertEquals("-33.868800" to "151.209300", view.latitude to view.longitude)
        assertEquals("Harbour", view.name)
        // -10 m is 10 × 3.28084 = 32.81 ft, and the negative altitude is shown as a positive
        // number with the below-sea-level suffix.
        assertEquals("32.81 ft b.s.l", view.altitude)
        // 1500 m is shown as 1500 / 1000 = 1.50 km.
        assertEquals("1.50 km", view.notificationRadius)
        assertEquals("Bridge St 1, 2000 Sydney, Australia", view.fullAddress)
        assertEquals("Bridge St 1" to "2000 Sydney", view.street to view.city)
        // The second SatelliteInfo value over the first: 9/12.
        assertEquals("9/12", view.numberOfSatellites)
        // A photo path holding a local file maps to Local, while the clear photo holds only a file
        // name and maps to a Cloud URL built from that name.
        assertEquals(Local(photo), view.locationPhoto)
        assertEquals(Cloud("https://fileapi.example/media/abc.jpg"), view.clearLocationPhoto)
        assertEquals("sea" to true, view.tags to view.hasTags)
    }

    @Test
    fun newReadingFallsBackToApiAltitudeAndShowsNoPlaceData() {
        // No altitude of its own, an API altitude of 12.0, an address of all nulls and no place
        // data.
        val reading = NewLocationData(coordinate, null, 12.0, LocationAddress(null, null, null, null), LocationMode.DD, null)
        val view = mapper.formatLocationDetails(reading)
        assertEquals(context.getString(R.string.unsaved_location_name), view.name)
        // 12 m × 3.28084 = 39.37 ft, taken from the API altitude because the reading carries none.
        assertEquals("39.37 ft a.s.l", view.altitude)
        assertEquals("-" to "-", view.fullAddress to view.notificationRadius)
        assertEquals(NoPhoto to NoPhoto, view.locationPhoto to view.clearLocationPhoto)
        assertEquals("-" to false, view.tags to view.hasTags)

        // DD turns the sign into a hemisphere letter with five decimals: -33.8688 becomes S
        // 33.86880°.
        assertEquals(SingleCoordinates("S 33.86880°", "E 151.20930°", "DD"), mapper.formatCoordinates(coordinate.latLng, LocationMode.DD))
        val all = mapper.formatCoordinates(coordinate.latLng, LocationMode.ALL) as AllCoordinates
        // For DMS, 0.8688° × 60 = 52.128′, then 0.128′ × 60 = 7.68″, shown rounded as 7.7″.
        assertEquals("56H 334368" to "S 33° 52' 7.7\"", all.latitudeUTM to all.latitudeDMS)
        // A null position yields a dash for both parts instead of failing.
        assertEquals("-" to "-", (mapper.formatCoordinates(null, LocationMode.UTM) as SingleCoordinates).let { it.latitude to it.longitude })
    }
}
