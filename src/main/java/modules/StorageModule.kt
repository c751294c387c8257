package modules

import android.content.Context
import app.files.FileStorage
import app.lifecycle2.AppLifecycleTracker
import app.remote.RemoteSource
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Builds the app's file storage (the recipes' FileManager) once for the whole app.
 */
@Module
@InstallIn(SingletonComponent::class)
object StorageModule {
    @Provides
    @Singleton
    fun fileStorage(@ApplicationContext context: Context): FileStorage = FileStorage(
        context,
        RemoteSource(RemoteSource.Endpoints("https://fileapi.example/media/")),
        requireNotNull(AppLifecycleTracker.instance)
    )
}
