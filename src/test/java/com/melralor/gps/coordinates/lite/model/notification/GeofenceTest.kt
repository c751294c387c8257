/*
 * Tests geofence notifications and the unpaid limit on geofences. The first test hands
 * GeofenceReceiver an enter intent built the way Play services fills it. It expects one
 * notification, and none for a second entry straight after. The second test builds the geofence
 * manager with a mocked GeofencingClient that records each registered request's ids. It checks
 * that after the purchases are read again as unpaid, only place a keeps its radius and its
 * geofence. Each test starts from a fresh process and database with the notification and
 * background-location permissions granted.
 */
package com.melralor.gps.coordinates.lite.model.notification

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import app.billing.util.FlexibleOperator
import app.lifecycle2.AppLifecycleTracker
import app.location.Bluetooth
import app.location.Coordinate
import app.location.LatLng2
import app.location.reader.AccuracyLevel
import app.location.reader.GpsReaderType
import app.location.reader.LocationReaderManager
import app.location.reader.ReaderConfig
import app.location.reader.ReaderParams
import app.location4.LocationAddress
import app.location4.LocationMode
import app.location4.PhotoPath
import app.location4.SavedLocationData
import app.time.ExportTimestamp
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.tasks.Tasks
import com.melralor.gps.coordinates.lite.App
import com.melralor.gps.coordinates.lite.TestProcess
import com.melralor.gps.coordinates.lite.model.database.LocationDatabase
import java.time.Instant
import kotlinx.coroutines.runBlocking
import modules.DataModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.any
import org.mockito.Mockito.doAnswer
import org.mockito.Mockito.doReturn
import org.mockito.Mockito.mock
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.time.Duration.Companion.seconds

@RunWith(RobolectricTestRunner::class)
class GeofenceTest {
    /**
     * A getter, so each use reads the application of the test that is running now.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun start() {
        TestProcess.start()
        // The database singleton survives from the previous test's app, so it is dropped before
        // this test's app opens one.
        LocationDatabase.instance = null
        // Granted before each test, so neither test meets a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    @After
    fun close() {
        LocationDatabase.instance?.close()
        LocationDatabase.instance = null
    }

    /**
     * A place at 46.0, 7.0 with the given notification radius. In the second test, place c has a
     * null radius and is never registered as a geofence.
     */
    private fun place(id: String, radius: Double?) = SavedLocationData(
        id, "Place $id", PhotoPath(null, null), PhotoPath(null, null), false, ExportTimestamp(Instant.EPOCH), null, radius,
        null, Coordinate(LatLng2(46.0, 7.0), ExportTimestamp(Instant.EPOCH), null, Bluetooth("x")), null, null,
        LocationAddress("3000 Bern", null, "Switzerland", "Main street 1"), LocationMode.DD
    )

    /**
     * Tries up to 200 times: each try idles the main looper, then sleeps 10 ms, so the wait lasts
     * at most about two seconds. It returns quietly when time runs out and leaves the failure to
     * the assertion after it.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    /** The intent as Play services' geofencing fills it when the device enters [id]'s geofence. */
    private fun enterIntent(id: String) = Intent(app, GeofenceReceiver::class.java)
        .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
        .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(Parcel.obtain().run {
            // Each geofence goes into the list extra as the raw bytes of its parcel.
            val geofence = Geofence.Builder().setRequestId(id).setCircularRegion(46.0, 7.0, 100f)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).setExpirationDuration(Geofence.NEVER_EXPIRE).build()
            (geofence as Parcelable).writeToParcel(this, 0)
            // marshall copies the bytes out before recycle hands the parcel back to the pool.
            marshall().also { recycle() }
        }))

    @Test
    fun enteringNotifiesOnceAndNotAgainWithinAMinute() = runBlocking {
        app.dataManager.get().saveAll(listOf(place("a", 100.0)))
        val manager = app.getSystemService(NotificationManager::class.java)!!
        val notifications = shadowOf(manager)
        // Called directly, in place of the system delivering the broadcast.
        GeofenceReceiver().onReceive(app, enterIntent("a"))
        waitFor { notifications.allNotifications.isNotEmpty() }
        // single fails if the first entry produced more than one notification.
        val notification = notifications.allNotifications.single()
        assertEquals("Goal reached", shadowOf(notification).contentTitle)
        assertTrue(shadowOf(notification).contentText.toString().startsWith("Place a, "))

        // The first notification is cleared, so any notification seen afterwards can only come
        // from the second entry.
        manager.cancelAll()
        GeofenceReceiver().onReceive(app, enterIntent("a"))
        // The condition is never met, so this waits the full two seconds and gives a second
        // notification time to appear.
        waitFor { false }
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun unpaidKeepsOnlyOneGeofence() = runBlocking {
        val dataManager = app.dataManager.get()
        dataManager.saveAll(listOf(place("a", 100.0), place("b", 50.0), place("c", null)))
        // Play services' client, which this machine lacks, as a recorder of the registered geofences.
        val client = mock(GeofencingClient::class.java)
        val registered = mutableListOf<List<String>>()
        // Every removal completes at once with a finished task.
        doReturn(Tasks.forResult<Void>(null)).`when`(client).removeGeofences(any(android.app.PendingIntent::class.java))
        // Each addGeofences call appends its ids as one list, so registered.last() is always the
        // newest registration.
        doAnswer {
            registered += it.getArgument<GeofencingRequest>(0).geofences.map { geofence -> geofence.requestId }
            Tasks.forResult<Void>(null)
        }.`when`(client).addGeofences(any(), any())
        // The billing operator set up by the app's start; requireNotNull fails the test if it is
        // missing.
        val billing = requireNotNull(FlexibleOperator.instance)
        // A reader of its own for the manager; it is taken off the process lifecycle at the end of
        // the test.
        val reader = LocationReaderManager(ReaderParams(GpsReaderType(AccuracyLevel.High), 1.seconds, 0.0), ReaderConfig(app))
        val manager = DataModule.geofenceManager(app, client, dataManager, billing, reader)
        // Both radii stand from before: the first refresh registers both.
        waitFor { registered.isNotEmpty() }
        // Sorted, so the check does not depend on the order in which the request lists its
        // geofences.
        assertEquals(listOf("a", "b"), registered.last().sorted())

        // The purchases are read again: unpaid, only the first place keeps its radius and its geofence.
        manager.onPurchaseChanged()
        // A second registration shows the refresh after the purchase change has reached the
        // client.
        waitFor { registered.size > 1 }
        assertEquals(listOf("a"), registered.last())
        // Sorted by id: a keeps 100.0, b loses its 50.0, and c never had a radius.
        assertEquals(listOf(100.0, null, null), dataManager.getAllItems().sortedBy { it.id }.map { it.notificationRadius })
        assertTrue(manager.hasGeofence("a"))
        assertFalse(manager.hasGeofence("b"))
        // The reader observes the process lifecycle, which outlives the test. Removing it keeps it
        // from reacting to later tests.
        requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycle.removeObserver(reader)
    }
}
