package app.export

import app.core4.AppSessionManager
import app.intent.ExportSource
import com.melralor.gps.coordinates.lite.App
import com.melralor.gps.coordinates.lite.TestProcess
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocationExporterTest {
    @Test
    fun zipArchiveRoundTripsPlacesWithPhotosAndReportsABadRecord() {
        TestProcess.start()
        val app = RuntimeEnvironment.getApplication() as App
        val exporter = LocationExporter(ExportSource(AppSessionManager(), app.fileManager.get()), 2)
        val photo = File(app.filesDir, "p1.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val places = arrayListOf(LocationRecord(1.5, 2.5, "Home", "#a #b", photoPath = photo.path),
            LocationRecord(-3.0, 4.0, "Lake", "#c", altitude = 12.0))
        val file = File(app.filesDir, "places.zip")
        exporter.writeLocations(file, places)
        photo.delete()

        val read = exporter.readLocations(file).map { (it as TaskSuccess).record }
        assertEquals(places.map { it.copy(photoPath = null) }, read.map { it.copy(photoPath = null) })
        // The photo comes back as a new file of its own.
        assertArrayEquals(byteArrayOf(1, 2, 3), File(read[0].photoPath!!).readBytes())

        // A record without coordinates is reported; the rest still loads.
        val bad = File(app.filesDir, "bad.zip")
        ZipOutputStream(bad.outputStream()).use {
            it.putNextEntry(ZipEntry("locations.json"))
            it.write("""[{"name":"x"},{"latitude":1.0,"longitude":2.0}]""".toByteArray())
        }
        val results = exporter.readLocations(bad)
        assertTrue(results[0] is TaskFailure)
        assertEquals(LocationRecord(1.0, 2.0), (results[1] as TaskSuccess).record)
    }
}
