package app.injection

import app.location4.DLocationData
import com.melralor.gps.coordinates.lite.App
import com.melralor.gps.coordinates.lite.TestProcess
import com.melralor.gps.coordinates.lite.model.database.LocationDatabase
import data.toSaved
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertTrue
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
        LocationDatabase.instance = null
    }

    @Test
    fun savedPhotosArePrepared() = runBlocking {
        TestProcess.start()
        val app = RuntimeEnvironment.getApplication() as App
        val photo = File(app.filesDir, "p1.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        app.dataManager.get().saveAll(listOf(DLocationData("a", "Home", photo.path, null, null, null, false, 1.0, 2.0, 10,
            20, null, null, null, null, null, null, null, null, "DD", "Gps", null, null, null, null).toSaved()))
        withContext(Dispatchers.IO) { app.loadFileNames() }
        val zips = File(app.getExternalFilesDir(null), "my_files").listFiles { file -> file.extension == "zip" }.orEmpty()
        val entries = zips.map { zip -> runCatching { ZipFile(zip).use { it.entries().toList().map { entry -> entry.name } } }.getOrNull() }
        assertTrue(entries.toString(), listOf("p1.jpg") in entries)
    }
}
