package com.melralor.gps.coordinates.lite

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.billing.SwitchedFlowAction
import app.lifecycle2.AppLifecycleTracker
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog
import java.io.File

/** Google Play services as a phone has them: this machine has none, and their prompt would hold the app start. */
@Implements(GoogleApiAvailability::class)
class ShadowPlayServices {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    @Implementation
    fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = ConnectionResult.SUCCESS
}

/**
 * Starts the app in Robolectric as Android does: App, then the manifest's launcher activity to
 * resumed, as on a phone with Play services. Prints the app-start listeners, which ran, and the
 * window's views with their texts, and saves the window as target/screen.png.
 * Run it with the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowPlayServices::class])
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        TestProcess.start()
        println("Started ${app.javaClass.name}")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        if (launch == null) {
            println("The manifest has no launcher activity yet: App alone was started.")
            return
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("Resumed ${type.name}")
        printAppStart()
        val root = activity.window.decorView
        print(root, 0)
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }

    /** The app-start listeners in the order they run, each with its result, or "not run" where an earlier pending result held it. */
    private fun printAppStart() {
        val tracker = requireNotNull(AppLifecycleTracker.instance)
        val listeners = synchronized(tracker.appStartListenersLock) { tracker.appStartListeners.entries.sortedByDescending { it.value() }.map { it.key } }
        val logs = ShadowLog.getLogsForTag("halo_lifecycle_lib").map { it.msg }
        println("App start listeners, in order:")
        for (listener in listeners) {
            val result = logs.find { it.startsWith("Running app start $listener with result ") }
                ?.substringAfter(" with result ")?.substringBefore('(')?.substringBefore('@')?.substringAfterLast('.')
            val name = (listener as? SwitchedFlowAction)?.let { "SwitchedFlowAction ${it.caseId} (${it.target?.javaClass?.simpleName})" }
            println("  ${name ?: listener.javaClass.name}: ${result?.let { "ran, $it" } ?: "not run"}")
        }
    }

    private fun print(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id == View.NO_ID) "" else " #" + runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("")
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + id + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }
}
