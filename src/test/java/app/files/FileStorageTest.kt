/*
 * Uses the file storage from SettingsModule to create two timestamped files, zip them and get a
 * share URI. It checks that a null entry is skipped, that entries keep the files' names in list
 * order, and that the URI goes through the app's content provider under my_files.
 */
package app.files

import org.robolectric.RuntimeEnvironment
import com.melralor.gps.coordinates.lite.TestProcess
import java.util.zip.ZipFile
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import modules.SettingsModule
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileStorageTest {
    @Before
    fun start() = TestProcess.start()

    @Test
    fun filesAreZippedAndSharedThroughTheProvider() = runBlocking {
        val storage = SettingsModule.fileStorage(RuntimeEnvironment.getApplication())
        val photo = storage.createTimestampedFile(Instant.fromEpochMilliseconds(0), "jpg").getOrThrow()
        photo.writeText("photo")
        val track = storage.createTimestampedFile(Instant.fromEpochMilliseconds(1000), "gpx").getOrThrow()
        track.writeText("track")

        // The null in the middle is dropped, so the archive has two entries in the order of the
        // remaining files.
        val zip = storage.zipFiles(listOf(photo, null, track)).getOrThrow()
        ZipFile(zip).use { file ->
            assertEquals(listOf(photo.name, track.name), file.entries().toList().map { it.name })
            // Reading one entry back shows the archive holds the file's contents, not only its
            // name.
            assertEquals("track", file.getInputStream(file.getEntry(track.name)).reader().readText())
        }

        val uri = storage.getShareUri(zip).getOrThrow()
        assertEquals("content://com.melralor.gps.coordinates.lite.provider/my_files/${zip.name}", uri.toString())
    }
}
