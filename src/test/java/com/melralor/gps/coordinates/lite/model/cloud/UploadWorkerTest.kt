/*
 * Runs UploadWorker as WorkManager would, against one saved place with a photo. Before any
 * CloudFileServer runs, the upload fails and the worker asks for a retry. Inside a CloudFileServer
 * on port 8790 it succeeds, the place is marked synced, and the photo can be read back from its
 * cloud path. The database singleton outlives the app that Robolectric replaces for each test, so
 * it is cleared before each test and closed after it.
 */
package com.melralor.gps.coordinates.lite.model.cloud

import androidx.work.ListenableWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.location4.DLocationData
import app.location4.PhotoPath
import app.remote.CloudFileServer
import com.melralor.gps.coordinates.lite.App
import com.melralor.gps.coordinates.lite.TestProcess
import com.melralor.gps.coordinates.lite.model.database.LocationDatabase
import data.toSaved
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UploadWorkerTest {
    @Before
    fun start() = TestProcess.start()

    /** The database instance is process-wide: each test's app opens its own. */
    @Before
    fun forgetDatabase() {
        LocationDatabase.instance = null
    }

    @After
    fun close() {
        LocationDatabase.instance?.close()
        // Cleared after closing, so the next test's app opens a fresh database rather than this
        // closed one.
        LocationDatabase.instance = null
    }

    @Test
    fun failedUploadRetriesAndStoredOneSucceeds() = runBlocking {
        val app = RuntimeEnvironment.getApplication() as App
        // These three bytes are what the cloud copy must give back at the end of the test.
        val photo = File(app.filesDir, "p1.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val dataManager = app.dataManager.get()
        dataManager.saveAll(listOf(DLocationData("a", "Home", photo.path, null, null, null, false, 1.0, 2.0, 10, 20, null,
            null, null, null, null, null, null, null, "DD", "Gps", null, null, null, null).toSaved()))
        val executor = Executors.newSingleThreadExecutor()
        // A future already set to null. Both updater callbacks below return it, so any progress or
        // foreground call from the worker finishes at once.
        val done = SettableFuture.create<Void>().apply { set(null) }
        // The one single-thread executor serves as both the background executor and the task
        // executor's thread.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            executor, WorkManagerTaskExecutor(executor), app.workerFactory, { _, _, _ -> done }, { _, _, _ -> done })
        // Built as WorkManager builds it: by the app's worker factory.
        val worker = app.getWorkManagerConfiguration().workerFactory.createWorker(app, UploadWorker::class.java.name, params) as UploadWorker
        // No CloudFileServer is running yet, so this first attempt ends in retry.
        assertEquals(ListenableWorker.Result.retry(), worker.doWork())
        assertEquals(1, dataManager.loadState())
        // use closes the server when the block ends, and also when an assertion inside it fails.
        CloudFileServer(8790).use {
            assertEquals(ListenableWorker.Result.success(), worker.doWork())
            val saved = dataManager.getLocationById("a").getOrThrow()!!
            assertTrue(saved.synced)
            // The PhotoPath has only its cloud part set, so the file must come from the cloud path
            // and not from the local photo.
            val back = app.fileManager.get().resolveFile(PhotoPath(null, saved.photoPath.cloud)).getOrThrow()!!
            assertArrayEquals(byteArrayOf(1, 2, 3), back.readBytes())
        }
    }
}
