/*
 * Saves a location whose photo file is missing, serves that photo from a local CloudFileServer and
 * runs loadFileNames. The photo's bytes must then appear at the saved path, with no other file in
 * the base directory. The before and after hooks drop the process-wide LocationDatabase, so this
 * test's app opens its own and closes it at the end.
 */
package app.injection

import app.location4.DLocationData
import app.remote.CloudFileServer
import com.melralor.gps.coordinates.lite.App
import com.melralor.gps.coordinates.lite.TestProcess
import com.melralor.gps.coordinates.lite.model.database.LocationDatabase
import data.toSaved
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FileNamesLoaderTest {
    /** The database instance is process-wide: each test's app opens its own. */
    @Before
    fun forgetDatabase() {
        LocationDatabase.instance = null
    }

    @After
    fun close() {
        LocationDatabase.instance?.close()
        // After close, the instance is cleared so the next test opens a new database instead of
        // reusing the closed one.
        LocationDatabase.instance = null
    }

    @Test
    fun aMissingSavedPhotoIsFetchedFromTheCloudAndNoFileIsWritten() = runBlocking {
        TestProcess.start()
        val app = RuntimeEnvironment.getApplication() as App
        val folder = File(app.fileManager.get().getBaseDirectory().getOrThrow())
        val photo = File(folder, "p1.jpg")
        // The record points at p1.jpg in the base directory, which does not exist yet.
        app.dataManager.get().saveAll(listOf(DLocationData("a", "Home", photo.path, photo.name, null, null, true, 1.0, 2.0, 10,
            20, null, null, null, null, null, null, null, null, "DD", "Gps", null, null, null, null).toSaved()))
        // The server's files map a request path to bytes, and the photo is expected under /media/
        // followed by its name.
        CloudFileServer(8790).use { server ->
            server.files["/media/p1.jpg"] = byteArrayOf(1, 2, 3)
            // loadFileNames runs on the IO dispatcher while the server is still open.
            withContext(Dispatchers.IO) { app.loadFileNames() }
        }
        assertArrayEquals(byteArrayOf(1, 2, 3), photo.readBytes())
        // The fetched photo is the only file in the folder afterwards.
        assertEquals(listOf("p1.jpg"), folder.list()!!.toList())
    }
}
