/*
 * Hosts the app's navigation screen: it wires the toolbar and bottom navigation to the
 * NavController, places a bottom banner, keeps the screen-on flag in step with settings, and
 * pushes the saved distance and altitude units to the compass, filter and terrain radar. The
 * preference listener is registered in onResume and removed in onPause, so setting changes are
 * only reacted to while the activity is resumed. A change to any location key swaps the location
 * reader's client for one built from the new params. checkLocationAndGps suspends for the
 * permission result and enables GPS only when the reader type is enabled and permission is
 * granted.
 */
package com.melralor.gps.coordinates.lite.ui

import android.content.SharedPreferences
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import advert.viewer.BillingManager
import app.banner.BannerSizeMode
import com.melralor.gps.coordinates.lite.R
import app.filter.store.FilterChangeListener
import compass.CompassSource
import dagger.hilt.android.AndroidEntryPoint
import app.ui.MainLayoutBinding
import gps.GpsEnabledHandler
import host.MainHost
import javax.inject.Inject
import app.location.reader.LocationReaderManager
import app.location.reader.isEnabled
import app.permission.PermissionChecker
import app.files.AppSettings
import app.settings.StorageSettings
import terrain.TerrainRadar
import textphoto.TextPhotoHelper
import units.AlignmentMode

/**
 * Hilt's generated base class injects the fields below, so they can only be used after
 * super.onCreate has run.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity(), SharedPreferences.OnSharedPreferenceChangeListener, MainHost {

    @Inject
    internal lateinit var sharedPreferences: SharedPreferences

    @Inject
    internal lateinit var locationPermissionHandler: PermissionChecker

    @Inject
    internal lateinit var gpsEnabledHandler: GpsEnabledHandler

    @Inject
    internal lateinit var localStorage: AppSettings

    @Inject
    internal lateinit var advertViewer: BillingManager

    @Inject
    internal lateinit var textPhoto: TextPhotoHelper

    @Inject
    internal lateinit var wearInstallHelper: StorageSettings

    @Inject
    internal lateinit var locationReader: LocationReaderManager

    @Inject
    internal lateinit var gpsCompass: CompassSource

    @Inject
    internal lateinit var gpsFilter: FilterChangeListener

    @Inject
    internal lateinit var terrainRadar: TerrainRadar

    lateinit var viewDB: MainLayoutBinding

    companion object {
        const val initialFlag = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Install the splash screen
        installSplashScreen()

        // Make sure the window decor is installed
        window.decorView

        // The splash screen is installed before super.onCreate because the splash screen API must
        // be set up ahead of it.
        super.onCreate(savedInstanceState)
        viewDB = MainLayoutBinding.inflate(layoutInflater)
        val root = viewDB.root
        setContentView(root)

        setSupportActionBar(viewDB.gpsToolbar)
        // Specify the banner area and container
        advertViewer.addBanner(viewDB.adContainer, false, BannerSizeMode.Bottom)

        // Top level destinations of the action bar
        val builder = AppBarConfiguration.Builder(setOf(
            R.id.CompassFragment,
            R.id.ElevationFragment,
            R.id.TracksListFragment,
            R.id.TrackViewerFragment
        ))
        val appBarConfig = builder.build()
        // navController is read only after setContentView, because its getter looks up the
        // NavHostFragment inflated by the layout.
        setupActionBarWithNavController(navController, appBarConfig)

        textPhoto.addStatusListener(navController) { this }

        viewDB.bottomNavigationView.setupWithNavController(navController)

        // This replaces the listener set by setupWithNavController, and returning the navigation
        // result keeps an item from being highlighted when navigation to it fails.
        viewDB.bottomNavigationView.setOnItemSelectedListener { item ->
            NavigationUI.onNavDestinationSelected(item, navController)
        }

        // The same check runs again in onSharedPreferenceChanged, so the flag follows the setting
        // while the screen is open.
        if (localStorage.isKeepScreenOn()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        wearInstallHelper.settingsSystem()

        applyDisplaySettings()
    }

    /**
     * Each access looks the fragment up again, and the cast throws if nav_host_fragment is missing
     * or is not a NavHostFragment.
     */
    val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /**
     * Called at startup and again on every unit change, so each consumer always gets the currently
     * saved units.
     */
    fun applyDisplaySettings() {
        gpsCompass.applyUnits(AlignmentMode.Default, localStorage.getDistanceUnit(R.string.settings_distance_unit))

        // The arguments are positional here, altitude unit first and distance unit second, unlike
        // the named arguments passed to terrainRadar.
        gpsFilter.applyUnits(
            localStorage.getDistanceUnit(R.string.settings_altitude_unit),
            localStorage.getDistanceUnit(R.string.settings_distance_unit)
        )

        terrainRadar.applyUnits(
            distanceUnit = localStorage.getDistanceUnit(R.string.settings_distance_unit),
            altitudeUnit = localStorage.getDistanceUnit(R.string.settings_altitude_unit)
        )
    }

    suspend fun checkLocationAndGps() {
        val currentParams = locationReader.params

        // Only perform permission checks if real GPS is in use
        if (!currentParams.type.isEnabled()) {
            return
        }

        // awaitPermissionResult suspends until the user answers, and a denial ends the check
        // without touching GPS.
        if (!locationPermissionHandler.awaitPermissionResult()) {
            return
        }

        gpsEnabledHandler.enable()
    }

    override fun onPause() {
        super.onPause()
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()

        sharedPreferences.registerOnSharedPreferenceChangeListener(this)

        locationReader.start()
    }

    /**
     * The key sets are rebuilt from string resources on every call, and a null key matches none of
     * the checks below.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        val keysLocationSettings = listOf(
            R.string.settings_location_reader,
            R.string.settings_bluetooth_address,
            R.string.settings_accuracy_level
        ).map{ getString(it)}.toSet()

        val keysUnit = listOf(
            R.string.settings_distance_unit,
            R.string.settings_altitude_unit
        ).map{ getString(it)}.toSet()

        // Check if the changed setting is one of our mode selection keys
        if (key in keysLocationSettings) {
            val reader = locationReader
            // Rebuild the location client only when the settings really changed
            val newSettings = localStorage.getLocationParams()
            // Params that compare equal leave the running client alone, so rewriting the same
            // values causes no restart.
            if (newSettings != reader.params) {
                // The old client is captured first so it can be stopped after the reader already
                // points at its replacement.
                val oldLocationClient = reader.locationClient

                reader.params = newSettings
                // Create a client matching the new settings
                reader.locationClient = reader.locationRegistry.createSource(newSettings)

                // Stop and clean up the old client (stop is the source's cancel)
                oldLocationClient.stop()

                // Start the new client and begin collecting from its flow
                reader.start()
                // reader.start() followed by collect() begins reading from the new client, which
                // only receives updates once both calls have run.
                reader.collect()
            }
        }

        if (key == getString(R.string.keep_screen_on)) {
            val flag = localStorage
            if(flag.isKeepScreenOn()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }

        // Dynamically apply units when a setting is changed
        if (key in keysUnit)  {
            // A change to either the distance or the altitude unit re-applies both units to all
            // three consumers.
            applyDisplaySettings()
        }
    }

    // Handle the "Up" button
    override fun onSupportNavigateUp(): Boolean {
        // navigateUp is called without the AppBarConfiguration, but the four top-level
        // destinations show no Up button anyway.
        return navController.navigateUp()
    }
}
