package app.lifecycle2

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration

/** Runs once per app start, in the order of its [StartPriority]. */
fun interface AppStartListener {
    suspend fun start(activity: FragmentActivity): AppStartResult
}

/** What an app start listener hands back: [Idle], [DisplayingData] or [DisplayingDataWithPendingResult]. */
sealed interface AppStartResult

/** Nothing shown; the next listener runs. */
object Idle : AppStartResult

/** Priority between 0 and 1 of an app start listener; a higher one runs earlier. */
open class StartPriority(val threshold: Double) {
    operator fun invoke(): Double = threshold
}

typealias TimeoutConfig = StartPriority

/** A priority whose listener still runs after an earlier one left a pending result. */
class ActivityStartListener(threshold: Double) : StartPriority(threshold)

/** Orders app start listeners by descending priority. */
internal class StartupComparator : Comparator<Pair<AppStartListener, StartPriority>> {
    override fun compare(a: Pair<AppStartListener, StartPriority>, b: Pair<AppStartListener, StartPriority>): Int =
        b.second().compareTo(a.second())
}

fun interface ActivityListener {
    fun onCreated(activity: FragmentActivity)
}

fun interface LowMemoryListener {
    fun onLowMemory()
}

data class MemoryInfo(val max: Long, val available: Long)

/** A set that is safe to change from any thread while it is iterated. */
fun <T> newSet(): MutableSet<T> = Collections.newSetFromMap(ConcurrentHashMap())

/** The app-wide values and stores that the lifecycle tracker hands to the rest of the app. */
interface SettingsStore {
    val appId: String
    val context: Context
    val processLifecycle: LifecycleOwner
    val versionName: String?
    val versionCode: Long

    /** Returns once the running app start, if any, is done. */
    suspend fun awaitAppStart()

    fun createStore(
        id: String,
        minInterval: Duration? = null,
        minSaveCount: Int? = null,
        timeout: Duration? = null,
        isJsonStore: Boolean = false
    ): PreferenceStore
}

/** One store of the shared lifecycle preferences file, told apart by [id]. */
class PreferenceStore(
    val preferences: SharedPreferences,
    val id: String,
    val minInterval: Duration?,
    val minSaveCount: Int?,
    val timeout: Duration?,
    val isJsonStore: Boolean
)

/** The activities of one lifecycle state, in the order they were added; a destroyed one drops out. */
internal class AccessTokenAppIdPair : DefaultLifecycleObserver {
    val items: MutableList<FragmentActivity> = Collections.synchronizedList(mutableListOf())

    val activities: List<FragmentActivity>
        get() = synchronized(items) { items.toList() }

    fun add(activity: FragmentActivity): Boolean = synchronized(items) {
        if (activity in items) false else items.add(activity)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        items.remove(owner)
        owner.lifecycle.removeObserver(this)
    }
}
