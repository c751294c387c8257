package modules

import androidx.hilt.work.WorkerAssistedFactory
import androidx.work.ListenableWorker
import com.melralor.gps.coordinates.lite.model.cloud.UploadWorker
import dagger.Binds
import dagger.Module
import dagger.assisted.AssistedFactory
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoMap
import dagger.multibindings.StringKey

/**
 * What androidx.hilt's processor writes for a @HiltWorker (it cannot read this Kotlin's metadata
 * under kapt): UploadWorker's assisted factory, registered by class name for HiltWorkerFactory.
 */
@Module
@InstallIn(SingletonComponent::class)
interface UploadWorkerModule {
    @AssistedFactory
    interface Factory : WorkerAssistedFactory<UploadWorker>

    @Binds
    @IntoMap
    @StringKey("com.melralor.gps.coordinates.lite.model.cloud.UploadWorker")
    fun bind(factory: Factory): WorkerAssistedFactory<out ListenableWorker>
}
