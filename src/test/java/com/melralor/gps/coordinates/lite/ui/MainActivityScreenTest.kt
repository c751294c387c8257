package com.melralor.gps.coordinates.lite.ui

import android.os.Looper
import androidx.fragment.app.Fragment
import com.melralor.gps.coordinates.lite.R
import app.filter.store.FilterStore
import app.location.DistanceUnit
import compass.CompassSource
import terrain.TerrainRadar
import app.lifecycle2.AppLifecycleTracker
import app.location.reader.LocationReaderManager
import com.melralor.gps.coordinates.lite.TestProcess
import com.melralor.gps.coordinates.lite.model.database.LocationDatabase
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * A screen test that opens MainActivity: a new process and location reader before each test;
 * after it the activity ends and what outlasts it in process-wide singletons (the reader's
 * observer, the database, the filters) is undone.
 */
abstract class MainActivityScreenTest {
    protected var controller: ActivityController<MainActivity>? = null

    @Before
    fun startProcess() {
        TestProcess.start()
    }

    @After
    fun stop() {
        controller?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        LocationReaderManager.instance?.let { requireNotNull(AppLifecycleTracker.instance).processLifecycle.lifecycle.removeObserver(it) }
        LocationDatabase.instance?.close()
        LocationDatabase.instance = null
        FilterStore.saveFilters(emptySet())
        // The units live in app-wide singletons that outlast the test: they go back to meters.
        CompassSource.instance.targetPoint = DistanceUnit.Meter
        TerrainRadar.instance.applyUnits(DistanceUnit.Meter, DistanceUnit.Meter)
        FilterStore.applyUnits(DistanceUnit.Meter, DistanceUnit.Meter)
    }

    /** The screen the navigation host shows now. */
    protected fun MainActivity.screen(): Fragment =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    /** MainActivity, created and resumed. */
    protected fun openMainActivity(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get()
}
