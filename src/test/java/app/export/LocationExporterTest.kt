/*
 * Round-trips places through LocationExporter and GpsExportService by writing a list to a file and
 * reading it back. The exporter's second argument picks the format: 2 is a zip holding
 * locations.json and photos, 0 is GPX and 1 is KML. Reading returns one result per record, so a
 * bad record is reported as a failure while the others still load, but a file that cannot be
 * parsed at all throws. The service test goes through picker indexes 0 to 4 and reads each
 * produced file back by its extension.
 */
package app.export

import android.content.Context
import app.convert.LocationConverter
import app.core4.AppSessionManager
import app.core4.FragmentStore
import app.files.AppSettings
import app.intent.ExportSource
import app.intent.GpsExportService
import app.startup.AppInitializer
import com.melralor.gps.coordinates.lite.App
import com.melralor.gps.coordinates.lite.TestProcess
import formats.Formats
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.xml.sax.SAXException
import util.Util

@RunWith(RobolectricTestRunner::class)
class LocationExporterTest {
    @Test
    fun zipArchiveRoundTripsPlacesWithPhotosAndReportsABadRecord() {
        TestProcess.start()
        val app = RuntimeEnvironment.getApplication() as App
        // This source has a bare session manager, unlike exportSource below, which the GPX and KML
        // tests need for their descriptions.
        val exporter = LocationExporter(ExportSource(AppSessionManager(), app.fileManager.get()), 2)
        val photo = File(app.filesDir, "p1.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val places = arrayListOf(LocationRecord(1.5, 2.5, "Home", "#a #b", photoPath = photo.path),
            LocationRecord(-3.0, 4.0, "Lake", "#c", altitude = 12.0))
        val file = File(app.filesDir, "places.zip")
        exporter.writeLocations(file, places)
        // Deleting the original photo before reading proves the bytes come from the archive, not
        // from the old path.
        photo.delete()

        // A failed record would make the cast throw and fail the test here.
        val read = exporter.readLocations(file).map { (it as TaskSuccess).record }
        // Paths are blanked because reading writes the photo to a new file, so only the other
        // fields must match.
        assertEquals(places.map { it.copy(photoPath = null) }, read.map { it.copy(photoPath = null) })
        // The photo comes back as a new file of its own.
        assertArrayEquals(byteArrayOf(1, 2, 3), File(read[0].photoPath!!).readBytes())

        // A record without coordinates is reported; the rest still loads.
        val bad = File(app.filesDir, "bad.zip")
        // A hand-built archive with only the JSON entry, whose first object has a name but no
        // coordinates.
        ZipOutputStream(bad.outputStream()).use {
            it.putNextEntry(ZipEntry("locations.json"))
            it.write("""[{"name":"x"},{"latitude":1.0,"longitude":2.0}]""".toByteArray())
        }
        val results = exporter.readLocations(bad)
        assertTrue(results[0] is TaskFailure)
        // Fields missing from the JSON take LocationRecord's defaults.
        assertEquals(LocationRecord(1.0, 2.0), (results[1] as TaskSuccess).record)
    }

    // The GPX and KML writers describe each place as the share text does.
    private fun exportSource(app: App): ExportSource {
        // The separate preferences file keeps these settings apart from the app's default ones.
        val settings = AppSettings(app, app.getSharedPreferences("export", Context.MODE_PRIVATE), AppInitializer(app))
        return ExportSource(AppSessionManager(app, FragmentStore(app, Util(settings), app.fileManager.get())), app.fileManager.get())
    }

    @Test
    fun gpxAndKmlRoundTripNamesCoordinatesTimesAndAltitudes() {
        TestProcess.start()
        val app = RuntimeEnvironment.getApplication() as App
        val source = exportSource(app)
        val time = Instant.parse("2024-05-01T10:00:00Z")
        val places = arrayListOf(LocationRecord(51.5, -0.125, "Gate", altitude = 11.0, timestamp = time),
            LocationRecord(-3.0, 4.0))
        // GPX and KML both read back as PartialExportData rather than whole records.
        for (format in 0..1) {
            val exporter = LocationExporter(source, format)
            // The extension is just the index, so reading goes by the exporter's format, not the
            // file name.
            val file = File(app.filesDir, "places.$format")
            exporter.writeLocations(file, places)
            // The description carries a map search link built from latitude and longitude, with
            // its ampersand escaped as XML needs.
            assertTrue(file.readText().contains("https://www.google.com/maps/search/?api=1&amp;query=51.5,-0.125"))
            // The second place has no name, time or altitude, and these read back as null.
            assertEquals(
                listOf(PartialExportData(51.5, -0.125, "Gate", time, 11.0), PartialExportData(-3.0, 4.0, null, null, null)),
                exporter.readLocations(file).map { (it as SuccessResult).point }
            )
        }
    }

    @Test
    fun gpxWaypointWithoutLongitudeAndNonXmlFileAreReported() {
        TestProcess.start()
        val app = RuntimeEnvironment.getApplication() as App
        val exporter = LocationExporter(exportSource(app), 0)
        val gpx = File(app.filesDir, "bad.gpx")
        // The first waypoint lacks lon and fails; the second has an unreadable ele, which gives a
        // null altitude rather than a failure.
        gpx.writeText("""<gpx><wpt lat="1.0"><name>x</name></wpt><wpt lat="2" lon="3"><ele>?</ele></wpt></gpx>""")
        val results = exporter.readLocations(gpx)
        assertTrue(results[0] is FailureResult)
        assertEquals(PartialExportData(2.0, 3.0, null, null, null), (results[1] as SuccessResult).point)
        gpx.writeText("not a gpx file")
        // Text that is not XML at all makes parsing throw instead of giving per-record failures.
        assertThrows(SAXException::class.java) { exporter.readLocations(gpx) }
    }

    @Test
    fun savedPlaceIsExportedByPickerIndexAndImportedByExtension() = runBlocking {
        TestProcess.start()
        val app = RuntimeEnvironment.getApplication() as App
        val service = GpsExportService(app, Formats(exportSource(app)), app.fileManager.get())
        val time = Instant.parse("2024-05-01T10:00:00Z")
        // The description holds a comma and quotes, so the CSV round trip only matches if the
        // writer quotes the field.
        val record = LocationRecord(51.5, -0.125, "Gate", "#a, \"b\"", 11.0, locationReadDate = time, timestamp = time)
        val place = LocationConverter.toSavedLocation(record, "1")
        for (index in 0..4) {
            val (files, type) = service.exportGpsFiles(listOf(place), index).getOrThrow()
            assertEquals("*/*", type)
            val read = service.processFile(files.single()).getOrThrow().single()
            // GPX, KMZ and KML give the waypoint's fields, CSV and the MYGPS archive the whole record.
            if (index >= 3) assertEquals(record, (read as TaskSuccess).record)
            else assertEquals(PartialExportData(51.5, -0.125, "Gate", time, 11.0), (read as SuccessResult).point)
        }
        // A CSV row without a latitude is reported, the rest read; a KMZ without a KML document fails.
        val csv = File(app.filesDir, "bad.csv").apply { writeText("name,latitude,longitude\nx,,2\ny,1,2\n") }
        // Row x has an empty latitude and fails; row y has no description column and takes the
        // defaults.
        val rows = service.processFile(csv).getOrThrow()
        assertTrue(rows[0] is TaskFailure)
        assertEquals(LocationRecord(1.0, 2.0, "y"), (rows[1] as TaskSuccess).record)
        val kmz = File(app.filesDir, "bad.kmz")
        // The zip holds only a text entry, so there is no KML document, and processFile returns a
        // failed Result instead of throwing.
        ZipOutputStream(kmz.outputStream()).use { it.putNextEntry(ZipEntry("a.txt")) }
        assertTrue(service.processFile(kmz).isFailure)
    }
}
