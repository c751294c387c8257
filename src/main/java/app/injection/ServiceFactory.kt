/*
 * Produces the application-wide objects: get() switches on id and builds a new object on each
 * call. Shared pieces come from the InjectionModule's providers, such as dataManagerProvider,
 * fileManagerProvider, appSettingsProvider and shareIntentsProvider. Whether those pieces are
 * single instances therefore depends on how the component wraps them. Several ids rely on static
 * state: LocationDatabase.instance is created on demand, while PlatformService.instance,
 * AccountProvider.client and RemoteApi.instance must already be set.
 */
package app.injection

import account.AccountProvider
import androidx.room.Room
import androidx.work.WorkManager
import apiclient.LocationApiClient
import apioptions.ApiOptions
import apioptions.ApiSettings
import com.melralor.gps.coordinates.lite.model.database.LocationDatabase
import dagger.internal.Preconditions
import sync.DataManager
import data.DataManagerImpl
import data.SyncManager
import events.EventChannel
import exporter.LocationExporter
import formats.Formats
import javax.inject.Provider
import locationclient.LocationClientManager
import migrations.Migrations
import modules.AppModule
import parserconfig.ParserConfig
import parsing.ParserFactory
import platform.PlatformRepository
import platformapi.PlatformService
import remote.RemoteSync
import remoteapi.RemoteApi
import resources.ResourceLoader
import sharing.ExportService
import app.intent.ShareIntents
import sorting.ListSorter
import startup.AppStartup
import app.files.AppSettings
import storage.FileManager
import store.LocationStore
import sync.SyncSource
import tracking.Tracker

// Builds the application-wide bindings, selected by id.
class ServiceFactory(
    val component: InjectionModule,
    val id: Int
) : Provider<Any> {
    override fun get(): Any {
        val component = this.component
        return when (id) {
            0 -> AssistedWorkerFactory(this)

            1 -> {
                val context = component.contextModule.context
                Preconditions.checkNotNullFromProvides(context)
                // The database is held in a process-wide static. If LocationDatabase.instance
                // exists, its DAO is reused; otherwise Room builds the database and stores it
                // back, so later calls skip the builder.
                val database = LocationDatabase.instance
                val dao = if (database != null) {
                    database.locationDao()
                } else {
                    // Using the application context keeps the long-lived database from holding a
                    // shorter-lived context.
                    val applicationContext = context.applicationContext
                    val builder = Room.databaseBuilder(applicationContext, LocationDatabase::class.java, "gps_coordinates_lite_db")
                    // Room chains these migrations to move an older on-disk schema to the current
                    // version. If no chain covers the stored version, Room fails when the database
                    // is opened.
                    builder.addMigrations(Migrations.first, Migrations.second, Migrations.third, Migrations.fourth,
                            Migrations.fifth, Migrations.sixth)
                    val created = builder.build()
                    LocationDatabase.instance = created
                    created.locationDao()
                }
                Preconditions.checkNotNullFromProvides(dao)
                val store = LocationStore(7, dao)
                val scheduler = AppModule.scheduler()
                val parser = ParserFactory.create(ParserConfig(24))
                val syncSource = SyncSource(scheduler, 19, parser)
                // DataManagerImpl gets FileManager from the component provider (id 2), the same
                // provider every other binding here uses.
                val fileManager = component.fileManagerProvider.get() as FileManager
                DataManagerImpl(store, syncSource, fileManager)
            }

            2 -> {
                val context = component.contextModule.context
                Preconditions.checkNotNullFromProvides(context)
                val scheduler = AppModule.scheduler()
                val dispatchers = AppModule.dispatchers()
                FileManager(context, scheduler, dispatchers)
            }

            3 -> {
                val context = component.contextModule.context
                Preconditions.checkNotNullFromProvides(context)
                val preferences = component.sharedPreferences()
                // The context is read and null-checked a second time for the ResourceLoader.
                val loaderContext = component.contextModule.context
                Preconditions.checkNotNullFromProvides(loaderContext)
                val resourceLoader = ResourceLoader(loaderContext, 1)
                AppSettings(context, preferences, resourceLoader)
            }

            4 -> {
                val dispatchers = AppModule.dispatchers()
                val dataManager = component.dataManagerProvider.get() as DataManager
                val context = component.contextModule.context
                Preconditions.checkNotNullFromProvides(context)
                val workManager = WorkManager.getInstance(context)
                val scheduler = AppModule.scheduler()
                // requireNotNull throws IllegalArgumentException here, whereas
                // checkNotNullFromProvides elsewhere throws NullPointerException.
                val accountClient = requireNotNull(AccountProvider.client)
                val tracker = AppModule.tracker()
                SyncManager(dispatchers, dataManager, workManager, scheduler, accountClient, tracker)
            }

            5 -> {
                val dispatchers = AppModule.dispatchers()
                val tracker = AppModule.tracker()
                AppStartup(dispatchers, tracker)
            }

            6 -> {
                val context = component.contextModule.context
                Preconditions.checkNotNullFromProvides(context)
                val preferences = component.sharedPreferences()
                val dispatchers = AppModule.dispatchers()
                val settings = component.appSettingsProvider.get() as AppSettings
                val platformService = requireNotNull(PlatformService.instance)
                val dataManager = component.dataManagerProvider.get() as DataManager
                // The repository gets its own parser from ParserFactory, separate from the one
                // inside DataManager's SyncSource.
                val parser = ParserFactory.create(ParserConfig(24))
                PlatformRepository(context, preferences, dispatchers, settings, platformService, dataManager, parser)
            }

            7 -> {
                val context = component.contextModule.context
                Preconditions.checkNotNullFromProvides(context)
                val platformServices = InjectionModule.platformServices(component)
                val settings = component.appSettingsProvider.get() as AppSettings
                val fileManager = component.fileManagerProvider.get() as FileManager
                val dispatchers = AppModule.dispatchers()
                ShareIntents(context, platformServices, settings, fileManager, dispatchers)
            }

            8 -> {
                val context = component.contextModule.context
                Preconditions.checkNotNullFromProvides(context)
                val clientContext = component.contextModule.context
                Preconditions.checkNotNullFromProvides(clientContext)
                // The context is read twice and both reads are null-checked. The API client is
                // built with a null second argument.
                val apiClient = LocationApiClient(clientContext, null, LocationApiClient.api, ApiOptions.none, ApiSettings.defaults)
                val dataManager = component.dataManagerProvider.get() as DataManager
                val dispatchers = AppModule.dispatchers()
                val tracker = AppModule.tracker()
                val clock = AppModule.clock()
                // The manager receives both AppModule.tracker() and a freshly built Tracker(13),
                // as two separate arguments.
                LocationClientManager(context, apiClient, dataManager, dispatchers, tracker, clock, Tracker(13))
            }

            9 -> {
                val remoteApi = RemoteApi.instance
                // Throws NullPointerException if RemoteApi.instance has not been set before this
                // binding is first requested.
                Preconditions.checkNotNullFromProvides(remoteApi)
                val dataManager = component.dataManagerProvider.get() as DataManager
                val settings = component.appSettingsProvider.get() as AppSettings
                RemoteSync(remoteApi, dataManager, settings)
            }

            10 -> {
                val platformServices = InjectionModule.platformServices(component)
                val fileManager = component.fileManagerProvider.get() as FileManager
                ExportService(platformServices, fileManager)
            }

            11 -> {
                val dataManager = component.dataManagerProvider.get() as DataManager
                val fileManager = component.fileManagerProvider.get() as FileManager
                val shareIntents = component.shareIntentsProvider.get() as ShareIntents
                // ListSorter and Tracker are built here for the exporter alone, and
                // Formats.standard is checked non-null before use.
                val sorter = ListSorter(20)
                val tracker = Tracker(13)
                val clock = AppModule.clock()
                val formats = Formats.standard
                Preconditions.checkNotNullFromProvides(formats)
                val settings = component.appSettingsProvider.get() as AppSettings
                val localStorage = component.localStorage()
                LocationExporter(dataManager, fileManager, shareIntents, sorter, tracker, clock, formats, settings, localStorage)
            }

            // Builds a new EventChannel on each call, so view models share one only if the
            // component caches eventChannelProvider.
            12 -> EventChannel()

            else -> throw AssertionError(id)
        }
    }
}
