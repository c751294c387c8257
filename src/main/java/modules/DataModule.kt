package modules

import android.content.Context
import androidx.room.Room
import com.melralor.gps.coordinates.lite.model.database.LocationDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import data.DataManagerImpl
import javax.inject.Singleton
import migrations.Migrations
import sync.DataManager

/**
 * Builds the saved places' database (gps_coordinates_lite_db, migrated step by step to version 7)
 * and the DataManager over it, once for the whole app.
 */
@Module
@InstallIn(SingletonComponent::class)
object DataModule {
    @Provides
    @Singleton
    fun database(@ApplicationContext context: Context): LocationDatabase = LocationDatabase.instance
        ?: Room.databaseBuilder(context.applicationContext, LocationDatabase::class.java, "gps_coordinates_lite_db")
            .addMigrations(Migrations.first, Migrations.second, Migrations.third, Migrations.fourth,
                Migrations.fifth, Migrations.sixth)
            .build().also { LocationDatabase.instance = it }

    @Provides
    @Singleton
    fun dataManager(database: LocationDatabase): DataManager = DataManagerImpl(database.getLocationDao())
}
