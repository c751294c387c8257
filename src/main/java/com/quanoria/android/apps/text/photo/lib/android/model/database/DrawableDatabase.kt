package com.quanoria.android.apps.text.photo.lib.android.model.database

import androidx.room.Room
import androidx.room.RoomDatabase
import app.lifecycle2.AppLifecycleTracker
import dao.DrawableDao

/**
 * The text-on-photo style store: styles (drawable_style) and their texts (drawable_text).
 */
abstract class DrawableDatabase : RoomDatabase() {

    abstract fun drawableDao(): DrawableDao

    companion object {
        /**
         * One database for the process, opened on first use; throws if the app has not started.
         */
        val instance: DrawableDatabase by lazy {
            Room.databaseBuilder(
                requireNotNull(AppLifecycleTracker.instance).context,
                DrawableDatabase::class.java,
                "drawable_database"
            ).build()
        }
    }
}
