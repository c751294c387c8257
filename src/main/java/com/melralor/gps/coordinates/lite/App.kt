package com.melralor.gps.coordinates.lite

import android.app.Application
import android.content.Context
import app.billing.BillingRepository
import app.billing.util.FlexibleOperator
import authlib.AuthLibrary
import dagger.hilt.android.HiltAndroidApp
import session.AuthBackend

/** The application: Hilt's root, reachable from code that has no context of its own. */
@HiltAndroidApp(Application::class)
class App : Hilt_App() {

    val appContext: Context
        get() = applicationContext

    override fun onCreate() {
        super.onCreate()
        instance = this
        BillingRepository.instance = BillingRepository(this)
        FlexibleOperator.instance = FlexibleOperator(0)
        AuthBackend.configuration = AuthBackend.Configuration(getString(R.string.auth_server_url))
        AuthLibrary.config = AuthLibrary.Config(detailsContentFactory = null)
    }

    companion object {
        var instance: App? = null
            private set
    }
}
