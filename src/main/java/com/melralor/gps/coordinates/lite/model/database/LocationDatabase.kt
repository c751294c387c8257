package com.melralor.gps.coordinates.lite.model.database

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import dao.LocationDao

/**
 * The saved places' database, file gps_coordinates_lite_db, schema version 7 (LocationDatabase_Impl).
 */
abstract class LocationDatabase : RoomDatabase() {
    abstract fun getLocationDao(): LocationDao

    override fun clearAllTables() {
        assertNotMainThread()
        runInTransaction { openHelper.writableDatabase.execSQL("DELETE FROM `locations`") }
    }

    /** What Room's open delegate does once the database is open, for LocationDatabaseOpenCallback. */
    fun onOpened(db: SupportSQLiteDatabase) {
        mDatabase = db
        internalInitInvalidationTracker(db)
        mCallbacks?.forEach { it.onOpen(db) }
    }

    /** Tells the builder's callbacks that the tables were created. */
    fun onCreated(db: SupportSQLiteDatabase) {
        mCallbacks?.forEach { it.onCreate(db) }
    }

    companion object {
        @Volatile
        var instance: LocationDatabase? = null
    }
}
