/*
 * Tests the places database through DataManagerImpl. One test writes a version 1 SQLite file by
 * hand, with one full row and one almost all NULL, then opens it through Room with all six
 * migrations and checks how the rows read back. The other saves, reads, updates, fails an update
 * and deletes a place while counting listener calls. LocationDatabase.instance is cleared before
 * and after each test.
 */
package data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import app.location.Fused
import app.location4.LocationMode
import com.melralor.gps.coordinates.lite.model.database.LocationDatabase
import androidx.room.Room
import kotlinx.coroutines.runBlocking
import migrations.Migrations
import modules.DataModule
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationDatabaseTest {
    private val context = RuntimeEnvironment.getApplication() as Context

    /** The database instance is process-wide: each test's app opens its own. */
    @Before
    fun forgetDatabase() {
        // Cleared so DataModule.database builds a fresh instance for this test.
        LocationDatabase.instance = null
    }

    @After
    fun close() {
        // Closed before it is cleared, so the file is not left open for the next test.
        LocationDatabase.instance?.close()
        LocationDatabase.instance = null
    }

    @Test
    fun versionOneRowsSurviveEveryMigration() {
        // A file of its own, so that the app's own start cannot open it first.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("version1_db").apply { parentFile!!.mkdirs() }, null).use {
            // The version 1 schema the migrations start from. tab_position is NOT NULL and is
            // checked below as the location mode.
            it.execSQL("CREATE TABLE locations(id INTEGER PRIMARY KEY, name TEXT, photo_path TEXT, latitude REAL NOT NULL, longitude REAL NOT NULL, date INTEGER NOT NULL, altitude REAL, accuracy REAL, city_postcode TEXT, state TEXT, country TEXT, tab_position INTEGER NOT NULL)")
            // The doubled quote is SQL's escape, so the name reads back as Bob's hut.
            it.execSQL("INSERT INTO locations VALUES (1, 'Bob''s hut', '/p/1.jpg', 50.5, 14.25, 1000, 300.0, 5.0, '11000', 'CZ', 'Czechia', 3)")
            it.execSQL("INSERT INTO locations VALUES (2, NULL, NULL, -33.0, 151.0, 2000, NULL, NULL, NULL, NULL, NULL, 9)")
            // Storing version 1 in the file makes Room run every migration from there.
            it.version = 1
        }
        val database = Room.databaseBuilder(context, LocationDatabase::class.java, "version1_db").addMigrations(Migrations.first,
            Migrations.second, Migrations.third, Migrations.fourth, Migrations.fifth, Migrations.sixth).build()
        val places = runBlocking { DataManagerImpl(database.getLocationDao(), DataModule.remoteSource(context)).getAllItems() }
            .sortedBy { it.saveDate.value }
        database.close()
        assertEquals(listOf("Bob's hut", null), places.map { it.name })
        // tab_position 3 is expected to read as DMS, and 9 as DD.
        assertEquals(listOf(LocationMode.DMS, LocationMode.DD), places.map { it.locationMode })
        assertEquals("/p/1.jpg", places[0].photoPath.local)
        assertEquals(300.0, places[0].altitude!!.value, 0.0)
        assertEquals(5.0, places[0].coordinate.accuracy!!, 0.0)
        // Neither row had tags, so both stay null after the migrations.
        assertEquals(listOf(null, null), places.map { it.tags })
    }

    @Test
    fun placeIsAddedUpdatedQueriedAndDeleted() = runBlocking {
        val manager = DataManagerImpl(DataModule.database(context).getLocationDao(), DataModule.remoteSource(context))
        // Counts listener calls: saveAll, both updates and delete make the 4 checked at the end.
        var changes = 0
        manager.addListener(object : DataListener { override fun onDataChanged() { changes++ } })
        val row = app.location4.DLocationData("a", "Home", null, "cloud.jpg", null, null, false, 1.0, 2.0, 10, 20, null,
            null, null, 3.0, null, null, null, null, "UTM", "Fused", 7, 5, "tag", 50.0).toSaved()
        manager.saveAll(listOf(row))
        assertEquals(row, manager.getLocationById("a").getOrThrow())
        assertEquals(Fused, row.coordinate.provider)
        assertTrue(manager.update(row.copy(name = "Work", synced = true)).isSuccess)
        assertEquals("Work", manager.getAllItems().single().name)
        assertEquals(0, manager.loadState())
        // No row has the id b, so this update fails.
        assertTrue(manager.update(row.copy(id = "b")).isFailure)
        manager.delete(row)
        // A missing id gives a success holding null, not a failure.
        assertNull(manager.getLocationById("a").getOrThrow())
        // Every write tells the listeners, a failed one too.
        assertEquals(4, changes)
    }
}
