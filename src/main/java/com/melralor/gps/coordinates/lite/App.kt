package com.melralor.gps.coordinates.lite

import android.app.Application
import android.content.Context
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import app.files.FileStorage
import app.injection.loadFileNames
import app.account.AccountFragment
import app.billing.BillingRepository
import app.billing.util.FlexibleOperator
import authlib.AuthLibrary
import dagger.hilt.android.HiltAndroidApp
import session.AuthBackend
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.billing.ElevationTileHolder
import app.billing.SwitchedFlowAction
import app.core.CoreHolder
import app.lifecycle2.AppLifecycleTracker
import app.lifecycle2.StartPriority
import app.hints.RecommendationController
import kotlinx.coroutines.launch
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sync.DataManager
import app.core.ProviderHolder
import app.provider.PreviewProvider
import kotlinx.coroutines.flow.MutableStateFlow

/** The application: Hilt's root, reachable from code that has no context of its own. */
@HiltAndroidApp(Application::class)
open class App : Hilt_App(), Configuration.Provider {
    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    @Inject
    lateinit var dataManager: dagger.Lazy<DataManager>

    @Inject
    lateinit var fileManager: dagger.Lazy<FileStorage>

    @Inject
    lateinit var previewProvider: PreviewProvider

    val appContext: Context
        get() = applicationContext

    /** The recommended apps, refreshed at each start; the app start action shows them. */
    lateinit var recommendations: CoreHolder
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Once the app is started, the saved photos' files are prepared in the background.
        ProcessLifecycleOwner.get().lifecycleScope.launchWhenStarted { withContext(Dispatchers.IO) { loadFileNames() } }
        BillingRepository.instance = BillingRepository(this)
        FlexibleOperator.instance = FlexibleOperator(0)
        AuthBackend.configuration = AuthBackend.Configuration(getString(R.string.auth_server_url))
        AuthLibrary.config = AuthLibrary.Config(detailsContentFactory = { AccountFragment::class to null })
        recommendations = CoreHolder(true, RecommendationController(this, getString(R.string.recommendation_address)))
        ProcessLifecycleOwner.get().lifecycleScope.launch { recommendations.controller.refresher.refresh() }
        AppLifecycleTracker.instance?.let { addStartActions(it) }
        // The photo explorer's pages are the saved places' photos.
        ProviderHolder.current = MutableStateFlow(previewProvider)
    }

    /** The app start's own actions, held here as the tracker holds its listeners weakly. */
    var startActions: List<SwitchedFlowAction> = emptyList()
        private set

    /** The app start offers premium while nothing is bought, else the recommended apps. */
    fun addStartActions(tracker: AppLifecycleTracker) {
        val invitation = ElevationTileHolder(requireNotNull(BillingRepository.instance), getSharedPreferences("billing", MODE_PRIVATE))
        startActions = listOf(SwitchedFlowAction(0, invitation), SwitchedFlowAction(1, recommendations))
        tracker.addAppStartListener(startActions[0], StartPriority(0.05))
        tracker.addAppStartListener(startActions[1], StartPriority(0.04))
    }

    /** WorkManager builds the app's workers (UploadWorker) through Hilt. */
    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().setWorkerFactory(workerFactory).build()

    companion object {
        var instance: App? = null
            private set
    }
}
