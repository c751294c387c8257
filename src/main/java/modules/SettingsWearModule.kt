/*
 * Links the watch connection and UnitSettings at app scope so that unit changes reach the watch.
 * Also supplies share intents, analytics and the location reader's exporter. A separate activity
 * module builds StorageSettings.
 */
package modules

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.analytics.Analytics
import app.analytics.Analytics2
import app.consent.GpsExporter
import app.core4.AppSessionManager
import app.files.AppSettings
import app.files.FileStorage
import app.intent.ShareIntents
import app.lifecycle2.AppLifecycleTracker
import app.location.reader.LocationReaderManager
import app.settings.StorageSettings
import app.settings.UnitSettings
import com.melralor.gps.coordinates.lite.R
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import kotlinx.serialization.json.Json
import sync.DataManager
import wear.connectivity.WearConnectivity
import javax.inject.Singleton

/**
 * The settings screen's services: the watch link, the units sent to the watch (told of every
 * setting change), analytics and the location sources' factory.
 */
@Module
@InstallIn(SingletonComponent::class)
object SettingsWearModule {
    /**
     * Takes the watch capability name from the wear_capability string resource.
     */
    @Provides
    @Singleton
    fun wearConnectivity(@ApplicationContext context: Context): WearConnectivity =
        WearConnectivity(context.getString(R.string.wear_capability))

    /**
     * Singleton-scoped, so the listener registration and the watch hookup below run only once.
     */
    @Provides
    @Singleton
    fun unitSettings(
        @ApplicationContext context: Context,
        settings: AppSettings,
        wear: WearConnectivity,
        dataManager: DataManager
    ): UnitSettings = UnitSettings(
        context, settings.preferences, requireNotNull(AppLifecycleTracker.instance), settings, wear, dataManager, Json
    ).also {
        // SharedPreferences holds its listeners weakly, so this relies on the singleton scope to
        // keep UnitSettings referenced.
        settings.preferences.registerOnSharedPreferenceChangeListener(it)
        // Gives the watch link this UnitSettings, so the two objects reference each other.
        wear.setUnitSettings(it)
    }

    /**
     * Unscoped: each injection builds a new ShareIntents, and it throws if the tracker is missing.
     */
    @Provides
    fun shareIntents(@ApplicationContext context: Context, sessionManager: AppSessionManager, settings: AppSettings, files: FileStorage): ShareIntents =
        ShareIntents(context, sessionManager, settings, files, requireNotNull(AppLifecycleTracker.instance))

    /**
     * Returns the Analytics singleton, typed as Analytics2.
     */
    @Provides
    fun analytics(): Analytics2 = Analytics.instance

    /**
     * Builds no new object; it exposes the reader's own locationRegistry.
     */
    @Provides
    fun gpsExporter(locationReader: LocationReaderManager): GpsExporter = locationReader.locationRegistry
}

/** The watch-app install prompt of the main activity. */
@Module
@InstallIn(ActivityComponent::class)
object WearInstallModule {
    /**
     * The cast throws ClassCastException unless the activity is a FragmentActivity.
     */
    @Provides
    fun storageSettings(activity: Activity, wear: WearConnectivity, settings: AppSettings): StorageSettings =
        StorageSettings(activity as FragmentActivity, wear, settings, requireNotNull(AppLifecycleTracker.instance))
}
