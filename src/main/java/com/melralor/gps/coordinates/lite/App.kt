package com.melralor.gps.coordinates.lite

import android.app.Application
import android.content.Context
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import app.files.FileStorage
import app.injection.loadFileNames
import app.billing.BillingRepository
import app.billing.util.FlexibleOperator
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sync.DataManager

/** The application: Hilt's root, reachable from code that has no context of its own. */
@HiltAndroidApp(Application::class)
class App : Hilt_App(), Configuration.Provider {
    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    @Inject
    lateinit var dataManager: dagger.Lazy<DataManager>

    @Inject
    lateinit var fileManager: dagger.Lazy<FileStorage>

    val appContext: Context
        get() = applicationContext

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Once the app is started, the saved photos' files are prepared in the background.
        ProcessLifecycleOwner.get().lifecycleScope.launchWhenStarted { withContext(Dispatchers.IO) { loadFileNames() } }
        BillingRepository.instance = BillingRepository(this)
        FlexibleOperator.instance = FlexibleOperator(0)
    }

    /** WorkManager builds the app's workers (UploadWorker) through Hilt. */
    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().setWorkerFactory(workerFactory).build()

    companion object {
        var instance: App? = null
            private set
    }
}
