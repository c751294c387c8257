/*
 * Checks that, once TestProcess.start has run, Robolectric's application is the one App.instance
 * holds, and that an initializer installed the lifecycle tracker with this app's id and context.
 */
package com.melralor.gps.coordinates.lite

import app.lifecycle2.AppLifecycleTracker
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before
    fun startProcess() = TestProcess.start()

    @Test
    fun appStartsAndTheInitializerInstallsTheTracker() {
        val app = RuntimeEnvironment.getApplication()

        assertSame(app, App.instance)
        // requireNotNull fails the test here if no initializer set the tracker.
        val tracker = requireNotNull(AppLifecycleTracker.instance)
        assertEquals("com.melralor.gps.coordinates.lite", tracker.appId)
        assertSame(app, tracker.context)
    }
}
