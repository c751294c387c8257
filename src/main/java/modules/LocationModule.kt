/*
 * Supplies the LocationReaderManager that geofencing and routing take as a dependency.
 */
package modules

import android.content.Context
import app.files.AppSettings
import app.location.reader.LocationReaderManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Builds the app's one location reader from the location settings.
 */
@Module
@InstallIn(SingletonComponent::class)
object LocationModule {
    /**
     * Singleton-scoped, so the settings' location config is read only once, at the first
     * injection.
     */
    @Provides
    @Singleton
    fun locationReader(@ApplicationContext context: Context, settings: AppSettings): LocationReaderManager =
        LocationReaderManager.getInstance(settings.getLocationConfig(), context)
}
