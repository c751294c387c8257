/*
 * Builds the single AppLifecycleTracker at app startup through androidx.startup and publishes it
 * in AppLifecycleTracker.instance.
 */
package com.quanoria.android.apps.lifecycle.manager.lib.android

import androidx.startup.Initializer

import android.app.Application
import android.content.Context
import android.util.Log

import app.lifecycle2.AppLifecycleTracker

class LifecycleInitializer : Initializer<AppLifecycleTracker> {
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf()

    override fun create(context: Context): AppLifecycleTracker {
        Log.d("halo_lifecycle_lib", arrayOf<Any>("LifecycleManagerImpl.initialize").joinToString(" "))
        // Throws if a tracker has already been published, so create may run only once per process.
        require(AppLifecycleTracker.instance == null) { "already initialized" }
        // The cast throws if applicationContext is not an Application.
        val context1: Application = context.applicationContext as Application
        val tracker1: AppLifecycleTracker = AppLifecycleTracker(context1)
        AppLifecycleTracker.instance = tracker1
        return tracker1
    }
}
