package com.melralor.gps.coordinates.lite

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import app.lifecycle2.AppLifecycleTracker
import app.location.reader.LocationReaderManager
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/**
 * Robolectric makes a new App for every test but keeps static state, and creates no provider of
 * the manifest by itself. This clears the process-wide singletons and creates the manifest's
 * providers, so its initializers run for the new App as they do in a new process.
 */
object TestProcess {
    private var started: Application? = null

    /** TestApp calls it before App.onCreate; a test's call after that leaves the started process as it is. */
    fun start(app: Application = RuntimeEnvironment.getApplication()) {
        if (app === started) return
        started = app
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        AppLifecycleTracker.instance = null
        // The location reader is one per process, built from the settings on first use.
        LocationReaderManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // Firebase's provider first, as its initOrder places it in a new process.
        FirebaseApp.clearInstancesForTest()
        Robolectric.setupContentProvider(
            FirebaseInitProvider::class.java,
            "com.melralor.gps.coordinates.lite.firebaseinitprovider"
        )
        Robolectric.setupContentProvider(
            InitializationProvider::class.java,
            "com.melralor.gps.coordinates.lite.androidx-startup"
        )
        // Picasso's provider hands Picasso.get() its context.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.melralor.gps.coordinates.lite.com.squareup.picasso")
    }

    /** A FragmentActivity, not yet created, with a Material theme for the views tests inflate in it. */
    fun themedActivity(
        theme: Int = com.google.android.material.R.style.Theme_MaterialComponents_Light
    ): ActivityController<FragmentActivity> = Robolectric.buildActivity(FragmentActivity::class.java)
        .also { it.get().setTheme(theme) }
}
