/*
 * Holds one untyped payload whose meaning depends on kind, chosen by the constructor: kind 3 a
 * thread pool, 12 the tile holder's items, 13 a settings file, and 6 or 16 whatever
 * initialPayloadOutOfBuild makes. Each method casts payload to the type its own kind stores, so
 * calling it on a holder of another kind throws ClassCastException. The API methods run their call
 * through guarded and hand back a Result instead of throwing. The menu, event and billing methods
 * take the payload as a callback target and pass their argument on to it.
 */
package app.data

// The kinds of DispatchHolder that are not in the build: library pieces merged into it (billing
// product lists, an executor, Crashlytics' settings file, API calls, menu and route listeners,
// a view rect's scaling). No job reaches them. DispatchHolder.kt holds the elevation tiles' disk
// cache and kind 5.

import android.graphics.Rect
import android.util.Log
import android.view.MenuItem
import app.analytics.AppEvent
import app.billing2.BillingProduct
import app.billing2.BillingResult
import app.billing2.PurchasesResult
import app.config.ConfigBatch
import app.config.ConfigKey
import app.config.ConfigQuery
import app.config.ConfigResult
import app.config.ConfigUpdate
import app.config.ConfigValue
import app.lifecycle2.AppLifecycleTracker
import app.location.LatLngTile
import app.location.TileHolderSet
import app.routing.RouteEvent
import app.routing.RouteHandler
import app.ui.listeners.CallbackAdapter
import app.ui.MenuHolder
import app.ui.MenuListener
import app.ui.MenuModel
import app.ui.ViewUpdateListener
import app.util.AppHelper
import app.util.ByteFormatter
import app.util.ExecutorHolder
import app.util.ParcelWriter
import app.util.StreamUtils
import app.util.WorkerThreadFactory
import com.google.android.gms.internal.play_billing.e_2
import com.melralor.gps.coordinates.lite.ui.settings.SettingsFragment
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class DispatchHolderOutOfBuild(
    @JvmField val kind: Int,
    @JvmField var payload: Any?,
) : RouteHandler, MenuListener, ViewUpdateListener {

    /** Kind 6 gets an ApiService, 16 a ByteFormatter. */
    constructor(kind: Int) : this(kind, initialPayloadOutOfBuild(kind))

    constructor(kind: Int, forward: Boolean) : this(kind, null)

    /**
     * Kind 12; getFirstId later reads the first element of these items.
     */
    constructor(holder: TileHolderSet) : this(12, holder.items as e_2?)

    /**
     * Kind 3: with no core threads, no upper bound and a SynchronousQueue, no task ever waits in a
     * queue. Each submission goes to an idle thread or a new one, and threads left idle for 60
     * seconds end.
     */
    constructor(executor: WorkerThreadFactory?) : this(3, ThreadPoolExecutor(
        0,
        Int.MAX_VALUE,
        60L,
        TimeUnit.SECONDS,
        SynchronousQueue<Runnable>(),
        executor,
    ))

    /**
     * Kind 13: readCachedSettings reads this file in the provider's directory.
     */
    constructor(provider: SettingsFileProvider) : this(13, File(provider.directory as File, "com.crashlytics.settings.json"))

    /**
     * Stops new work on either pool payload, a ThreadPoolExecutor (kind 3) or the executor inside
     * an ExecutorHolder; tasks already accepted still run.
     */
    fun shutdown() {
        val current = payload
        if (current is ThreadPoolExecutor) current.shutdown() else (current as ExecutorHolder).executor.shutdown()
    }
    // Runs the call as a Result; API failures come back wrapped with a mapped message.
    private inline fun <T> guarded(block: () -> T): Result<T> {
        // runCatching turns any throw into a failure. recoverCatching then catches its own
        // rethrow, so an ApiException ends as a failure holding WrappedApiException, and any other
        // cause ends as a failure holding that same cause.
        return runCatching(block).recoverCatching { cause ->
            if (cause is ApiException) {
                rethrowMapped(cause)
            } else {
                throw cause
            }
        }
    }

    private fun rethrowMapped(exception: ApiException): Nothing {
        // The mapped message goes first and the original exception is kept as the cause.
        throw WrappedApiException(ErrorMapper.map(exception), exception)
    }

    /**
     * Each of the API calls below needs an ApiService payload (kind 6). guarded is inline, so the
     * suspend call runs inside it.
     */
    suspend fun runCommand(name: String): Result<Unit> =
        guarded { (payload as ApiService).runCommand(name) }

    suspend fun resolveRequest(request: ConfigQuery): Result<ConfigResult> =
        guarded { (payload as ApiService).resolve(request) }

    suspend fun lookup(name: String): Result<ConfigValue> =
        guarded { (payload as ApiService).lookup(name) }

    suspend fun handleRequest(query: ConfigUpdate): Result<ConfigResult> =
        guarded { (payload as ApiService).handle(query) }

    suspend fun process(outcome: ConfigKey): Result<ConfigValue> =
        guarded { (payload as ApiService).process(outcome) }

    suspend fun executeBatch(result: ConfigBatch): Result<ConfigResult> =
        guarded { (payload as ApiService).executeBatch(result) }

    suspend fun executeSingle(data: ConfigBatch): Result<ConfigResult> =
        guarded { (payload as ApiService).executeSingle(data) }
    /**
     * Returns the parsed file, or null when the file is missing or when reading or parsing throws;
     * the finally block closes the stream on every path.
     */
    fun readCachedSettings(): JSONObject? {
        var stream: FileInputStream? = null
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null)
        }
        try {
            val file = payload as File
            if (file.exists()) {
                stream = FileInputStream(file)
                // The return inside try still runs the finally below, so the stream is closed
                // after the JSON is read.
                return JSONObject(StreamUtils.readString(stream))
            }
            if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                Log.v("FirebaseCrashlytics", "Settings file does not exist.", null)
            }
            return null
        } catch (e: Exception) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e)
            return null
        } finally {
            StreamUtils.close(stream, "Error while closing settings cache file.")
        }
    }

    /**
     * Maps a fraction of the rect's height to a pixel row. For top 100, height 200 and v 0.25, it
     * gives round(50 + 100) = 150.
     */
    fun scaleY(v: Float) =
        Math.round((payload as Rect).height() * v + (payload as Rect).top)

    /**
     * The same as scaleY across the width: left 10, width 80 and v 0.5 give 50.
     */
    fun scaleX(v: Float) =
        Math.round((payload as Rect).width() * v + (payload as Rect).left)

    override fun onMenuModeChange(event: MenuModel?) {}

    /**
     * Kind 17 hands the item id to the adapter's callback and reports the click handled, or
     * unhandled when there is no adapter. Any other kind defers to the MenuHolder's listener.
     */
    override fun onMenuItemClick(event: MenuModel?, item: MenuItem?): Boolean {
        if (kind == 17) {
            val adapter = (payload as AppHelper).secondary as CallbackAdapter?
            return if (adapter != null) {
                adapter.callback.invoke(item!!.itemId)
                true
            } else {
                false
            }
        } else {
            val listener = (payload as MenuHolder).listener
            // True only when a listener exists and does not accept the item.
            return listener != null && !listener.accepts(item!!)
        }
    }

    private fun onRouteEvent(event: MenuModel) {}

    /**
     * Removals on the shared set hold this holder's lock, so two calls never change it at once.
     */
    @Synchronized
    fun removeRoute(route: RouteEvent) {
        (payload as LinkedHashSet<RouteEvent>).remove(route)
    }

    fun getFirstId(): String {
        // Throws when the list is empty.
        return ((payload as e_2)[0] as BillingProduct).fullId
    }

    override fun submitEvent(event: AppEvent?) {
        (payload as Continuation<AppEvent?>)
            .resume(event)
    }

    private fun onRouteClosed(event: MenuModel?) {}

    /**
     * Both arguments must be non-null. A deferred that is already completed keeps its first value.
     */
    fun completeDeferred(result: BillingResult?, purchases: List<*>?) {
        (payload as CompletableDeferred<PurchasesResult>)
            .complete(PurchasesResult(result!!, purchases!!))
    }

}

/**
 * Kind 6 builds an ApiService from the shared client's retrofit instance, and kind 16 gets a
 * default ByteFormatter. Every other kind starts with a null payload.
 */
private val initialPayloadOutOfBuild = { kind: Int ->
    when (kind) {
                6 -> (ApiClient.instance as ApiClient).retrofit.create(ApiService::class.java)
                16 -> ByteFormatter.createDefault()
        else -> null
    }
}
