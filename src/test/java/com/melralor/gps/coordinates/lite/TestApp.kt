package com.melralor.gps.coordinates.lite

/**
 * Robolectric's test application (it takes "Test" + the manifest's application class when there
 * is one): the manifest's providers are created before App.onCreate, as in an Android process.
 */
class TestApp : App() {
    override fun onCreate() {
        TestProcess.start(this)
        super.onCreate()
    }
}
