package modules

import android.content.Context
import app.core4.AppSessionManager
import app.files.FileStorage
import app.intent.ExportSource
import app.intent.GpsExportService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import formats.Formats

/** The export and import of saved places: the formats over the share text and files, and the service the screens call. */
@Module
@InstallIn(SingletonComponent::class)
object ExportModule {
    @Provides
    fun exportSource(storage: AppSessionManager, fileManager: FileStorage) = ExportSource(storage, fileManager)

    @Provides
    fun formats(source: ExportSource) = Formats(source)

    @Provides
    fun gpsExportService(@ApplicationContext context: Context, formats: Formats, fileManager: FileStorage) =
        GpsExportService(context, formats, fileManager)
}
