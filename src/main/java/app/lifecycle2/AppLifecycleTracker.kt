/*
 * Tracks the app's activities and process lifecycle and decides when to launch an app-start
 * routine. On construction it registers for activity callbacks and observes the process lifecycle.
 * Each created FragmentActivity is added to createdActivities, which is then attached as an
 * observer of that activity's lifecycle, and every ActivityListener is told about it. When the
 * process reaches STARTED, onStart runs a chain of guards and only then launches runAppStart in
 * the newest activity's lifecycleScope, keeping the Job so awaitAppStart can join it. It also
 * reads package metadata, exposes heap figures through MemoryMonitor and builds PreferenceStores
 * over one shared preferences file.
 */
package app.lifecycle2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import kotlin.time.Duration

public class AppLifecycleTracker internal constructor(
    application: Application
) : SettingsStore, Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    override val context: Context = application.applicationContext
    /**
     * Uses the label resource when one is set, otherwise the raw nonLocalizedLabel text.
     */
    public val appName: String = context.applicationInfo
        .run { if (labelRes == 0) nonLocalizedLabel.toString() else context.getString(labelRes) }
    /**
     * On API 28 and later reads the long version code; older releases only offer the int
     * versionCode, which is widened to Long.
     */
    override val versionCode: Long = context.packageManager.getPackageInfo(context.packageName, 0)
        .run { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) longVersionCode else versionCode.toLong() }
    /**
     * Any failure during the package lookup yields null instead of propagating.
     */
    override val versionName: String? = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    } catch (t: Throwable) {
        null
    }
    public val isDebug: Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    /**
     * Construction throws IllegalArgumentException when the manifest metadata entry is missing or
     * the lookup fails, because both paths end in null.
     */
    override val appId: String = requireNotNull(
        try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
                .getString("com.quanoria.android.apps.lifecycle.manager.lib.android.APP_ID")
        } catch (t: Throwable) {
            null
        }
    )
    override val processLifecycle: LifecycleOwner = ProcessLifecycleOwner.get()
    /**
     * Weak keys let a listener drop out once nothing else references it; WeakHashMap is not
     * synchronized, so access goes through appStartListenersLock.
     */
    internal val appStartListeners = WeakHashMap<AppStartListener, StartPriority>()
    internal val appStartListenersLock: Any = Object()

    /**
     * One-shot flag: onStart consumes it, skipping exactly one app start and resetting it to
     * false.
     */
    public var appStartCancelled: Boolean = false

    internal var appStartActivity: WeakReference<FragmentActivity>? = null
    private var appStartJob: Job? = null

    val listeners = newSet<ActivityListener>()
    internal val memoryMonitor = MemoryMonitor(processLifecycle)

    /**
     * The last entry of activities, or null when no FragmentActivity is held.
     */
    public val currentActivity: FragmentActivity?
        get() = activities.lastOrNull()

    /** The current time, as the feedback mail states it. */
    public val timestamp: Instant
        get() = kotlinx.datetime.Clock.System.now()

    /**
     * Runs a memory check first, so reading this can notify LowMemoryListeners; the value only
     * changes when a check finds memory low.
     */
    public val lastLowMemoryTime: Instant?
        get() {
            memoryMonitor.checkMemory()
            return memoryMonitor.lastCheck
        }

    /**
     * The second field is headroom up to the heap limit, not Runtime.freeMemory. For example, max
     * 512 MB, total 256 MB and free 56 MB give used 200 MB and 312 MB available.
     */
    public val memoryInfo: MemoryInfo
        get() {
            val runtime = Runtime.getRuntime()
            val totalMemory = runtime.totalMemory()
            val freeMemory = runtime.freeMemory()
            val maxMemory = runtime.maxMemory()
            val usedMemory = totalMemory - freeMemory
            return MemoryInfo(
                maxMemory,
                maxMemory - usedMemory
            )
        }

    public val activities: List<FragmentActivity>
        get() = createdActivities.activities.filterIsInstance<FragmentActivity>()

    // No entry of the tracked set is ever collected, so the result is always empty.
    public val cancelReasons: Set<Any?>
        get() = stoppedActivities.activities.filter { false }.toSet()

    private val createdActivities = AccessTokenAppIdPair()
    internal val cancelledActivities = AccessTokenAppIdPair()
    private val stoppedActivities = AccessTokenAppIdPair()

    /**
     * Activities created before construction are never tracked. Adding the observer replays events
     * up to the current process state, so onStart can run here if the process is already started.
     */
    init {
        application.registerActivityLifecycleCallbacks(this)
        processLifecycle.lifecycle.addObserver(this)
    }

    public fun addAppStartListener(onAppStartListener: AppStartListener, priority: StartPriority) {
        // Priority is invoked as a function; a value such as 1.5 fails with
        // IllegalArgumentException before the map is touched.
        require(priority() in 0.0..1.0) { "Priority has to be between 0 and 1" }
        synchronized(appStartListenersLock) {
            // Adding the same listener again replaces its priority rather than creating a second
            // entry.
            appStartListeners[onAppStartListener] = priority
        }
    }

    override suspend fun awaitAppStart() {
        // Returns at once when no app start is running, because the job reference is cleared on
        // completion.
        appStartJob?.join()
    }

    /**
     * Every store shares one private preferences file; only the id and the other arguments differ
     * between stores.
     */
    override fun createStore(
        id: String,
        minInterval: Duration?,
        minSaveCount: Int?,
        timeout: Duration?,
        isJsonStore: Boolean
    ): PreferenceStore = PreferenceStore(
        context.getSharedPreferences("lifecycle-lib-android", Context.MODE_PRIVATE),
        id,
        minInterval,
        minSaveCount,
        timeout,
        isJsonStore
    )

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        // Activities that are not FragmentActivity are ignored entirely, listeners included.
        val fragmentActivity = activity as? FragmentActivity ?: return

        // The observer is attached only when add returns true, so a repeated callback does not
        // register it twice.
        if (createdActivities.add(fragmentActivity)) {
            fragmentActivity.lifecycle.addObserver(createdActivities)
        }

        listeners.forEach { it.onCreated(fragmentActivity) }
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onDestroy(owner: LifecycleOwner) {}
    override fun onCreate(owner: LifecycleOwner) {}
    override fun onPause(owner: LifecycleOwner) {}
    override fun onResume(owner: LifecycleOwner) {}
    override fun onStop(owner: LifecycleOwner) {}

    /**
     * Guards run in order, and each returns early with a debug log; the cancel flag comes first,
     * so it is consumed even when a later guard would also have blocked.
     */
    override fun onStart(owner: LifecycleOwner) {
        if (appStartCancelled) {
            appStartCancelled = false
            Log.d("halo_lifecycle_lib", "Not calling app start - next app start canceled")
            return
        }

        val activity = currentActivity ?: run {
            Log.d("halo_lifecycle_lib", "Not calling app start - no current activity")
            return
        }

        // Skips while a previous app-start activity is still at CREATED or later; a collected or
        // destroyed one lets a new start proceed.
        if (appStartActivity?.get()?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.CREATED) == true) {
            Log.d("halo_lifecycle_lib", "Not calling app start - old app start still running ${appStartActivity?.get()}")
            return
        }

        if (cancelledActivities.activities.isNotEmpty()) {
            Log.d("halo_lifecycle_lib", "Not calling app start cause its cancelled by lifecycles - ${cancelledActivities.activities}")
            return
        }

        // The job is bound to that activity's lifecycleScope, so destroying the activity cancels
        // it.
        val newAppStartJob = activity.lifecycleScope.launch {
            runAppStart(activity)
        }

        // The reference is cleared on any completion, cancellation included, so awaitAppStart
        // returns immediately afterwards.
        newAppStartJob.invokeOnCompletion {
            appStartJob = null
        }

        appStartJob = newAppStartJob
    }

    companion object {
        var instance: AppLifecycleTracker? = null
    }
}
