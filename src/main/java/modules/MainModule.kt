/*
 * Adds two Hilt modules: app-wide access to the preferences and the SettingsStore, and a
 * fragment-level RouteNavigator built from the injected fragment and singleton services.
 */
package modules

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.Fragment
import app.core4.AppSessionManager
import app.core4.FragmentStore
import app.files.AppSettings
import app.lifecycle2.AppLifecycleTracker
import app.lifecycle2.SettingsStore
import app.location.reader.LocationReaderManager
import app.routing.RouteNavigator
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.components.SingletonComponent

/**
 * The main shell's bindings: the app's preferences and lifecycle tracker, and one route navigator
 * per fragment.
 */
@Module
@InstallIn(SingletonComponent::class)
object MainModule {
    /**
     * Unscoped, so each request returns whatever AppSettings.preferences holds at that moment.
     */
    @Provides
    fun sharedPreferences(settings: AppSettings): SharedPreferences = settings.preferences

    /**
     * Throws IllegalArgumentException if the tracker instance is not set before injection.
     */
    @Provides
    fun settingsStore(): SettingsStore = requireNotNull(AppLifecycleTracker.instance)
}

@Module
@InstallIn(FragmentComponent::class)
object RoutingModule {
    /**
     * Takes the context with requireContext, so the fragment must be attached when this is
     * injected.
     */
    @Provides
    fun routeNavigator(
        fragment: Fragment,
        routeFactory: AppSessionManager,
        settings: AppSettings,
        locationConverter: FragmentStore,
        locationReader: LocationReaderManager
    ): RouteNavigator = RouteNavigator(fragment, fragment.requireContext(), routeFactory, settings, locationConverter, locationReader)
}
