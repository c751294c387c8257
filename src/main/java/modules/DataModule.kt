package modules

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import androidx.room.Room
import androidx.work.WorkManager
import app.filter.store.FilterChangeListener
import app.filter.store.FilterStore
import app.billing.util.FlexibleOperator
import app.geofence.GeofenceManager
import app.lifecycle2.AppLifecycleTracker
import app.location.reader.LocationReaderManager
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.LocationServices
import app.remote.RemoteSource
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.model.database.LocationDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import data.DataListener
import data.DataManagerImpl
import javax.inject.Singleton
import migrations.Migrations
import sync.DataManager
import sync.SyncController
import sync.SyncManager

/**
 * Builds the saved places' database (gps_coordinates_lite_db, migrated step by step to version 7)
 * and the DataManager over it, once for the whole app; the upload's WorkManager, notifications and
 * cloud file service; the saved-places filters (FilterStore); the geofences of the places' notification radii,
 * refreshed on every change of the places and trimmed to one when the purchases change.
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
    fun dataManager(database: LocationDatabase, remoteSource: RemoteSource): DataManager =
        DataManagerImpl(database.getLocationDao(), remoteSource)

    /** The cloud file service, at the address of the cloud_file_service_url setting. */
    @Provides
    @Singleton
    fun remoteSource(@ApplicationContext context: Context): RemoteSource =
        RemoteSource(RemoteSource.Endpoints(context.getString(R.string.cloud_file_service_url)))

    @Provides
    fun workManager(@ApplicationContext context: Context): WorkManager = WorkManager.getInstance(context)

    @Provides
    @Singleton
    fun syncController(workManager: WorkManager): SyncController = SyncManager(workManager)

    @Provides
    fun notificationManager(@ApplicationContext context: Context): NotificationManagerCompat =
        NotificationManagerCompat.from(context)

    @Provides
    fun filterChangeListener(): FilterChangeListener = FilterStore

    /** Play services' geofencing, which this machine's host lacks: its calls fail there. */
    @Provides
    fun geofencingClient(@ApplicationContext context: Context): GeofencingClient = LocationServices.getGeofencingClient(context)

    @Provides
    @Singleton
    fun geofenceManager(
        @ApplicationContext context: Context, client: GeofencingClient, dataManager: DataManager,
        billing: FlexibleOperator, locationReader: LocationReaderManager
    ): GeofenceManager = GeofenceManager(context, client, dataManager,
        requireNotNull(AppLifecycleTracker.instance), billing, locationReader, billing).also { manager ->
        billing.addPurchaseListener(manager)
        dataManager.addListener(object : DataListener {
            override fun onDataChanged() = manager.refreshGeofences()

            override fun onDataLoaded() = manager.refreshGeofences()
        })
    }
}
