/*
 * Provides the singleton AppSettings and FileStorage that other modules inject.
 */
package modules

import android.content.Context
import app.files.AppSettings
import app.files.FileStorage
import app.lifecycle2.AppLifecycleTracker
import app.remote.RemoteSource
import app.startup.AppInitializer
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Builds the app's settings and file storage (the recipes' FileManager) once for the whole app.
 */
@Module
@InstallIn(SingletonComponent::class)
object SettingsModule {
    /**
     * Calls DataModule.remoteSource directly rather than injecting it, so this FileStorage holds
     * its own RemoteSource. The lifecycle tracker must already exist.
     */
    @Provides
    @Singleton
    fun fileStorage(@ApplicationContext context: Context): FileStorage = FileStorage(
        context,
        DataModule.remoteSource(context),
        requireNotNull(AppLifecycleTracker.instance)
    )

    /**
     * Uses the package name plus "_preferences" as the file name, private to the app.
     */
    @Provides
    @Singleton
    fun appSettings(@ApplicationContext context: Context): AppSettings = AppSettings(
        context,
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE),
        AppInitializer(context)
    )
}
