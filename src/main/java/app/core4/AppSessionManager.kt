package app.core4

import Ca.c0_2

import J0.Y_2

import L.u_2

import U6.U_2
import U6.k0_2

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Range
import android.util.Size

import androidx.viewpager2.widget.ViewPager2

import application.App

import com.google.android.gms.internal.measurement.R1_2
import com.google.android.gms.internal.measurement.t4_2

import coordinates.AllFormats
import coordinates.LocationDetails
import coordinates.SingleFormat

import format.DateFormatter

import geo.GeoPoint

import gps.GpsEnabler

import java.io.InterruptedIOException
import java.util.ArrayDeque
import java.util.Arrays
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

import app.location2.CoordinateFormat
import location.LocationData
import location.RecordedLocationData
import app.location4.TitleDescription

import m1.s_2

import m8.v0_2

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import s0.K_2

import w1.A_2
import w1.B_2
import w1.x_2
import w1.z_2

/**
 * The four untyped slots mean different things depending on which constructor filled them, and
 * every method casts them to the types its constructor stored.
 */
class AppSessionManager : GpsEnabler {

    @JvmField
    var context: Any? = null

    @JvmField
    var store: Any? = null

    @JvmField
    var cache: Any? = null

    @JvmField
    var queue: Any? = null

    constructor(mode: Int) {
        when (mode) {
            8 -> {
                context = I0.c_2<Any?>(10)
                store = g0.k_2<Any?, Any?>()
                cache = ArrayList<Any?>()
                queue = HashSet<Any?>()
            }
            else -> {
                // In this mode store holds calls waiting to run, cache holds running calls, and
                // queuedCallCount adds cache and queue.
                store = ArrayDeque<ib.e_2>()
                cache = ArrayDeque<ib.e_2>()
                queue = ArrayDeque<Any?>()
            }
        }
    }

    constructor(host: U_2, key: String) {
        queue = host
        q6.m_2.f(key)
        context = key
        // This empty Bundle is what loadBundle returns when nothing is persisted under key.
        store = Bundle()
    }

    constructor(fragment: m1.z_2) {
        context = fragment
        store = fragment.a0(a0.e_2(17, this), m1.N_2(5)) as s_2
        // Throws if App.instance has not been set when the fragment is wrapped.
        val app = requireNotNull(App.instance)
        cache = L6.a_2(app.appContext, null, L6.a_2.k, n6.b_2.b0, n6.e_2.c)
    }

    constructor(navController: w1.D_2) {
        val ctx = navController.a
        context = ctx
        // An Activity relaunches its own class; any other context uses the package's launch
        // intent, or an empty Intent if there is none.
        val intent = if (ctx is Activity) {
            Intent(ctx, ctx.javaClass)
        } else {
            ctx.packageManager.getLaunchIntentForPackage(ctx.packageName) ?: Intent()
        }
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
        intent.addFlags(268468224)
        store = intent
        queue = ArrayList<x_2>()
        cache = navController.j()
    }

    constructor()

    companion object {
        @JvmStatic
        fun mapsSearchUrl(point: GeoPoint): String {
            return "https://www.google.com/maps/search/?api=1&query=" + point.latitude + "," + point.longitude
        }
    }

    fun setupAccessibilityActions() {
        val col2Relative = this.queue as ViewPager2
        Y_2.o(
            col2Relative,
            android.R.id.accessibilityActionPageLeft
        )
        Y_2.j(
            col2Relative,
            0
        )
        Y_2.o(
            col2Relative,
            android.R.id.accessibilityActionPageRight
        )
        Y_2.j(
            col2Relative,
            0
        )
        Y_2.o(
            col2Relative,
            android.R.id.accessibilityActionPageUp
        )
        Y_2.j(
            col2Relative,
            0
        )
        Y_2.o(
            col2Relative,
            android.R.id.accessibilityActionPageDown
        )
        Y_2.j(
            col2Relative,
            0
        )
        if (col2Relative.adapter == null) return
        val b = col2Relative.adapter!!.a()
        // Page actions are only added when there is an adapter with at least one item and v0 is
        // true.
        if (b == 0 || !col2Relative.v0) return
        val z = col2Relative.orientation == 0
        val pageBackAction = this.store as b2.j_2
        val e = this.context as C0.e_2

        if (z) {
            // Forward and back are mirrored left and right when k0.C() returns 1.
            val z2 = col2Relative.k0.C() == 1
            val i = if (z2) android.R.id.accessibilityActionPageLeft else android.R.id.accessibilityActionPageRight
            val i2 = if (z2) android.R.id.accessibilityActionPageRight else android.R.id.accessibilityActionPageLeft
            // Forward is offered only before the last page and back only after the first, e.g.
            // with 3 items at h0 = 0 only the forward action is added.
            if (col2Relative.h0 < b - 1) Y_2.p(
                col2Relative,
                K0.d_2(i),
                e
            )
            if (col2Relative.h0 > 0) Y_2.p(
                col2Relative,
                K0.d_2(i2),
                pageBackAction
            )
        } else {
            if (col2Relative.h0 < b - 1) Y_2.p(
                col2Relative,
                K0.d_2(android.R.id.accessibilityActionPageDown),
                e
            )
            if (col2Relative.h0 > 0) Y_2.p(
                col2Relative,
                K0.d_2(android.R.id.accessibilityActionPageUp),
                pageBackAction
            )
        }
    }

    fun validateDestinations() {
        for (destDeepLink in (queue as ArrayList<x_2>)) {
            val node = findDestination(destDeepLink.a)
            if (node == null) {
                val context0 = context as Context
                throw IllegalArgumentException(
                    "Navigation destination ${nb.l_2.e(context0, destDeepLink.a)} cannot be found in the navigation graph $cache"
                )
            }
        }
    }

    fun loadBundle(): Bundle? {
        // Loaded lazily once; later calls return cache, which saveBundle keeps in step with what
        // it writes.
        if (cache as Bundle? == null) {
            val host = queue as U_2
            val stored = host.A().getString(context as String, null)
            if (stored != null) {
                try {
                    val bundle = Bundle()
                    val array = JSONArray(stored)
                    // Each stored entry is an object {"n": name, "t": type, "v": value as text}; a
                    // bad entry is logged and dropped on its own, and the others still load.
                    for (i in 0 until array.length()) {
                        try {
                            val jsonObject = array.getJSONObject(i)
                            val name = jsonObject.getString("n")
                            val type = jsonObject.getString("t")
                            when (type) {
                                "s" -> bundle.putString(name, jsonObject.getString("v"))
                                "d" -> bundle.putDouble(name, jsonObject.getString("v").toDouble())
                                "l" -> bundle.putLong(name, jsonObject.getString("v").toLong())
                                "ia" -> {
                                    t4_2.a()
                                    if ((host.X as k0_2).h0.D(null, U6.x_2.H0)) {
                                        val values = JSONArray(jsonObject.getString("v"))
                                        val length = values.length()
                                        val ints = IntArray(length)
                                        for (j in 0 until length) {
                                            ints[j] = values.optInt(j)
                                        }
                                        bundle.putIntArray(name, ints)
                                    }
                                }
                                "la" -> {
                                    t4_2.a()
                                    if ((host.X as k0_2).h0.D(null, U6.x_2.H0)) {
                                        val values = JSONArray(jsonObject.getString("v"))
                                        val length = values.length()
                                        val longs = LongArray(length)
                                        for (j in 0 until length) {
                                            longs[j] = values.optLong(j)
                                        }
                                        bundle.putLongArray(name, longs)
                                    }
                                }
                                else -> host.h().g0.l("Unrecognized persisted bundle type. Type", type)
                            }
                        } catch (e: JSONException) {
                            host.h().g0.k("Error reading value from SharedPreferences. Value dropped")
                        } catch (e: NumberFormatException) {
                            host.h().g0.k("Error reading value from SharedPreferences. Value dropped")
                        }
                    }
                    cache = bundle
                } catch (e: JSONException) {
                    host.h().g0.k("Error loading bundle from SharedPreferences. Values will be lost")
                }
            }
            // Nothing stored, or the whole string failed to parse: fall back to the empty Bundle
            // made in the constructor.
            if (cache as Bundle? == null) {
                cache = store as Bundle
            }
        }
        return cache as Bundle?
    }

    fun saveBundle(bundle: Bundle?) {
        val values = bundle ?: Bundle()
        val host = queue as U_2
        val editor = host.A().edit()
        val key = context as String
        // A null or empty bundle deletes the key instead of storing an empty array.
        if (values.size() == 0) {
            editor.remove(key)
        } else {
            val array = JSONArray()
            for (name in values.keySet()) {
                val value = values.get(name)
                if (value != null) {
                    try {
                        val jsonObject = JSONObject()
                        jsonObject.put("n", name)
                        t4_2.a()
                        // With the H0 flag off only String, Long and Double are stored; any other
                        // type gets "v" written but the object is never added to the array.
                        if (!(host.X as k0_2).h0.D(null, U6.x_2.H0)) {
                            jsonObject.put("v", value.toString())
                            when (value) {
                                is String -> {
                                    jsonObject.put("t", "s")
                                    array.put(jsonObject)
                                }
                                is Long -> {
                                    jsonObject.put("t", "l")
                                    array.put(jsonObject)
                                }
                                is Double -> {
                                    jsonObject.put("t", "d")
                                    array.put(jsonObject)
                                }
                                else -> host.h().g0.l(
                                    "Cannot serialize bundle value to SharedPreferences. Type",
                                    value.javaClass
                                )
                            }
                        } else {
                            when (value) {
                                is String -> {
                                    jsonObject.put("v", value.toString())
                                    jsonObject.put("t", "s")
                                    array.put(jsonObject)
                                }
                                is Long -> {
                                    jsonObject.put("v", value.toString())
                                    jsonObject.put("t", "l")
                                    array.put(jsonObject)
                                }
                                is IntArray -> {
                                    jsonObject.put("v", Arrays.toString(value))
                                    jsonObject.put("t", "ia")
                                    array.put(jsonObject)
                                }
                                is LongArray -> {
                                    jsonObject.put("v", Arrays.toString(value))
                                    jsonObject.put("t", "la")
                                    array.put(jsonObject)
                                }
                                is Double -> {
                                    jsonObject.put("v", value.toString())
                                    jsonObject.put("t", "d")
                                    array.put(jsonObject)
                                }
                                else -> host.h().g0.l(
                                    "Cannot serialize bundle value to SharedPreferences. Type",
                                    value.javaClass
                                )
                            }
                        }
                    } catch (e: JSONException) {
                        host.h().g0.l("Cannot serialize bundle value to SharedPreferences", e)
                    }
                }
            }
            editor.putString(key, array.toString())
        }
        editor.apply()
        // The cache takes every value, including any that could not be serialized, so they last in
        // memory only until the next fresh load.
        cache = values
    }

    override suspend fun enable(): Any? {
        val fragment = context as m1.z_2
        // Returns the current GPS state without prompting when the fragment is not at least
        // CREATED or GPS is already on.
        if (!fragment.S0.d.a(androidx.lifecycle.n_2.CREATED) || isGpsEnabled()) {
            return isGpsEnabled()
        }
        val pendingIntent = e_2.a(cache as L6.a_2) as PendingIntent? ?: return isGpsEnabled()
        return suspendCancellableCoroutine<Boolean> { continuation ->
            val onFinished: () -> Unit = { continuation.resume(isGpsEnabled()) }
            // queue holds the pending callback and only one prompt may be pending; any other
            // request resumes at once with the current state.
            if (queue as (() -> Unit)? == null && fragment.S0.d.a(androidx.lifecycle.n_2.CREATED)) {
                queue = onFinished
                val result = runCatching {
                    com.google.android.gms.internal.play_billing.B_2.n(V3.d_2.b, "ShowGpsEnablerDialog")
                    (store as s_2).a(n.j_2(pendingIntent.intentSender, null, 0, 0))
                }
                // If launching the prompt throws, the stored callback resumes the coroutine and
                // the slot is cleared for the next request.
                if (result.exceptionOrNull() != null) {
                    (queue as (() -> Unit)?)?.invoke()
                    queue = null
                }
            } else {
                onFinished()
            }
        }
    }

    fun build(): N.g_2 {
        // All missing names are gathered into one message, e.g. " resolution
        // expectedFrameRateRange"; queue is optional and may be null.
        var missing = if (context as Size? == null) " resolution" else ""
        if (store as u_2? == null) {
            missing = missing + " dynamicRange"
        }
        if (cache as Range<Int>? == null) {
            missing = missing + " expectedFrameRateRange"
        }
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }
        return N.g_2(context as Size, store as u_2, cache as Range<Int>, queue as N.D_2?)
    }

    fun createDeepLink(): K_2 {
        val graph = cache as B_2? ?: throw IllegalStateException(
            "You must call setGraph() before constructing the deep link"
        )

        val destDeepLinks = queue as ArrayList<x_2>
        if (destDeepLinks.isEmpty()) throw IllegalStateException(
            "You must call setDestination() or addDestination() before constructing the deep link"
        )

        val destinationIds = ArrayList<Int>()
        val arguments = ArrayList<Bundle?>()
        var previousDestination: z_2? = null
        val ctx = context as Context

        for (d in destDeepLinks) {
            val destination = findDestination(d.a) ?: throw IllegalArgumentException(
                "Navigation destination ${nb.l_2.e(ctx, d.a)} cannot be found in the navigation graph $graph"
            )

            // One deep-link entry can expand to several ids relative to the previous destination;
            // each id gets that entry's arguments so the two lists stay the same length.
            val ids = destination.h(previousDestination)
            for (i in ids.indices) {
                destinationIds.add(
                    ids[i]
                )
                arguments.add(d.b)
            }
            previousDestination = destination
        }

        val destinationIdArray = destinationIds.toIntArray()
        // The extras are put on the shared intent itself, so each call overwrites the ids and
        // arguments from any earlier call.
        with(store as Intent) {
            putExtra(
                "android-support-nav:controller:deepLinkIds",
                destinationIdArray
            )
            putParcelableArrayListExtra(
                "android-support-nav:controller:deepLinkArgs",
                arguments
            )
        }
        val builder = K_2(ctx)
        val intent = store as Intent
        val intentCopy = Intent(intent)
        val component = intentCopy.component ?: intentCopy.resolveActivity(builder.Y.packageManager)
        if (component != null) builder.c(component)
        val intents = builder.X
        intents.add(intentCopy)
        // Every intent in the builder, not only the copy added here, gets the original intent as
        // an extra.
        for (i in 0 until intents.size) {
            val item = intents[i] as Intent?
            item?.putExtra("android-support-nav:controller:deepLinkIntent", intent)
        }
        return builder
    }

    // Depth-first visit that appends each node after its dependencies.
    fun dfs(node: Any?, result: ArrayList<Any?>, visiting: HashSet<Any?>) {
        // A node already in result is done; a node still in visiting means we came back round to
        // it before it finished, which is a cycle.
        if (result.contains(node)) return
        if (visiting.contains(node)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }
        visiting.add(node)
        val edges = (store as g0.k_2<Any?, Any?>).getOrDefault(node, null) as ArrayList<Any?>?
        if (edges != null) {
            for (i in 0 until edges.size) {
                dfs(edges[i], result, visiting)
            }
        }
        visiting.remove(node)
        // Appending after the recursive calls puts every dependency before its dependents, e.g.
        // edges A→B, B→C yield [C, B, A].
        result.add(node)
    }

    suspend fun initialize() {
        val pendingTasks = cache as List<*>?
        val dataStore = queue as a1.N_2
        val data = if (pendingTasks != null && !pendingTasks.isEmpty()) {
            dataStore.d().b(a1.n_2(dataStore, this, null))
        } else {
            a1.N_2.c(dataStore, false)
        }
        (queue as a1.N_2).h0.s(data as a1.d_2)
    }

    @Synchronized
    fun getExecutorService(): ExecutorService {
        // Created once and reused; core size 0 with a SynchronousQueue means every task is handed
        // straight to a thread, creating one whenever none is idle, and idle threads end after 60
        // seconds.
        if (context as ThreadPoolExecutor? == null) {
            val name = "${fb.b_2.g} Dispatcher"
            context = ThreadPoolExecutor(
                0,
                Int.MAX_VALUE,
                60L,
                TimeUnit.SECONDS,
                SynchronousQueue<Runnable>(),
                fb.a_2(name, false)
            )
        }
        return context as ThreadPoolExecutor
    }

    /**
     * Walks the graph held in cache and returns the first node whose i0 equals id, descending into
     * nested B_2 graphs; null when nothing matches.
     */
    fun findDestination(id: Int): z_2? {
        val pending = ga.g_2<z_2>()
        pending.j(cache as B_2)
        while (!pending.isEmpty()) {
            val destination = pending.v() as z_2
            if (destination.i0 == id) {
                return destination
            }
            if (destination is B_2) {
                val children = A_2(destination)
                while (children.hasNext()) {
                    pending.j(children.next() as z_2)
                }
            }
        }
        return null
    }

    fun finishCall(
        calls: ArrayDeque<ib.e_2>,
        call: ib.e_2
    ) {
        // The call must be removed under the same lock promoteCalls uses; promoteCalls runs after
        // the lock is released because it takes it again and then executes calls outside it.
        synchronized(this) {
            if (!calls.remove(call)) throw AssertionError(
                "Call wasn't in-flight!"
            )
            signalIdle()
        }
        promoteCalls()
    }

    fun finished(call: ib.e_2) {
        // The counter is decremented before removal so that promoteCalls, run at the end of
        // finishCall, already sees the freed slot.
        call.Y.decrementAndGet()
        finishCall(cache as ArrayDeque<ib.e_2>, call)
    }

    /**
     * Produces two labelled lines, e.g. "<label1> (DD): 12.5\n<label2> (DD): 45.1\n".
     */
    fun formatCoordinateLines(first: String, second: String, formatName: String): String {
        val context = this.context as Context
        return context.getString(2132017763) + " (" + formatName + "): " + first + "\n" +
            context.getString(2132017796) + " (" + formatName + "): " + second + "\n"
    }

    fun buildShareText(locationData: LocationData): TitleDescription {
        val position = locationData.point.position
        val coordinateFormat = locationData.coordinateFormat
        val converter = queue as CoordinateConverter
        val converted = converter.convert(position, coordinateFormat)
        val details = converter.describe(locationData)
        val context = this.context as Context
        val text = when (converted) {
            is AllFormats -> {
                val point = locationData.point.position
                formatCoordinateLines(converted.ddFirst, converted.ddSecond, CoordinateFormat.DD.displayName()) +
                    formatCoordinateLines(converted.ddmFirst, converted.ddmSecond, CoordinateFormat.DDM.displayName()) +
                    formatCoordinateLines(converted.dmsFirst, converted.dmsSecond, CoordinateFormat.DMS.displayName()) +
                    formatCoordinateLines(converted.utmFirst, converted.utmSecond, CoordinateFormat.UTM.displayName()) +
                    formatCoordinateLines(converted.mgrsFirst, converted.mgrsSecond, CoordinateFormat.MGRS.displayName()) +
                    mapsSearchUrl(point) + "\n\n" + formatDetails(details)
            }
            is SingleFormat -> {
                val point = locationData.point.position
                formatCoordinateLines(converted.first, converted.second, converted.formatName) +
                    mapsSearchUrl(point) + "\n\n" +
                    context.getString(2132018334) + ": " + details.extraFirst + "\n" +
                    context.getString(2132017393) + ": " + details.extraSecond + "\n" +
                    context.getString(2132018325) + ": " + details.extraThird + "\n" +
                    context.getString(2132017486) + ": " + details.extraFourth + "\n\n" +
                    formatDetails(details)
            }
        }
        // Recorded locations get a timestamp line after the shared text.
        val builder = StringBuilder(text)
        if (locationData is RecordedLocationData) {
            builder.append(context.getString(2132018174))
            builder.append(": ")
            builder.append((cache as DateFormatter).format(locationData.recordedAt))
            builder.append("\n")
        }
        return TitleDescription(converter.describe(locationData).title, builder.toString())
    }

    fun formatDetails(details: LocationDetails): String {
        val context = this.context as Context
        return context.getString(2132017226) + ": " + details.summaryFirst + "\n" +
            context.getString(2132017784) + ": " + details.summarySecond + "\n" +
            context.getString(2132017787) + ": " + details.summaryThird + "\n"
    }

    fun isGpsEnabled(): Boolean {
        // Throws if App.instance has not been set.
        val app = requireNotNull(App.instance)
        return v0_2.z(app.appContext)
    }

    // Synchronized hooks around the call bookkeeping; they do no work here.
    @Synchronized
    fun signalIdle() {
    }

    @Synchronized
    fun enterRunning() {
    }

    @Synchronized
    fun exitRunning() {
    }

    fun getOutputSizes(format: Int): Array<Size>? {
        val map = cache as HashMap<Int, Array<Size>?>
        // Results are cached per format and handed out as clones so callers cannot change the
        // cached array.
        if (map.containsKey(format)) {
            return map[format]?.clone()
        }
        val sizes = (context as C0.e_2).u(format)
        // A null or empty result is neither filtered nor cached, so the next call for that format
        // asks again.
        if (sizes != null && sizes.isNotEmpty()) {
            val filtered = (store as R1_2).f(sizes, format)
            map[format] = filtered
            return filtered.clone()
        }
        v0_2.d0("StreamConfigurationMapCompat", "Retrieved output sizes array is null or empty for format $format")
        return sizes
    }

    fun getSystemIdInfo(id: h_2): f_2? {
        val statement = com.google.android.gms.internal.play_billing.B_2.b(
            2,
            "SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?"
        )
        val workSpecId = id.a
        if (workSpecId == null) {
            statement.I(1)
        } else {
            statement.x(1, workSpecId)
        }
        statement.a0(2, id.b.toLong())
        val database = context as K1.p_2
        database.b()
        val cursor = w2.i_2.z(database, statement, false)
        val info: f_2?
        try {
            val workSpecIdColumn = w2.g_2.c0(cursor, "work_spec_id")
            val generationColumn = w2.g_2.c0(cursor, "generation")
            val systemIdColumn = w2.g_2.c0(cursor, "system_id")
            // Only the first matching row is read; no row gives null.
            info = if (cursor.moveToFirst()) {
                val storedWorkSpecId = if (!cursor.isNull(workSpecIdColumn)) cursor.getString(workSpecIdColumn) else null
                val generation = cursor.getInt(generationColumn)
                val systemId = cursor.getInt(systemIdColumn)
                f_2(generation, systemId, storedWorkSpecId)
            } else {
                null
            }
        } finally {
            cursor.close()
            statement.d()
        }
        return info
    }

    fun insertSystemIdInfo(info: f_2) {
        val database = context as K1.p_2
        database.b()
        database.c()
        try {
            (store as i5.g_2).s(info)
            database.p()
        } finally {
            database.k()
        }
    }

    fun configureAccessibility(root: b2.m_2) {

        val col1 = root

        val weakHashMap = Y_2.a
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so the root itself is skipped by accessibility
        // services.
        col1.setImportantForAccessibility(
            2
        )

        this.cache = b2.e_2(
            0x01,
            this
        )

        val viewPager = this.queue as ViewPager2
        // Raises AUTO (0) to YES (1) only, leaving an explicit choice on the pager as it is.
        if (viewPager.importantForAccessibility == 0) {
            viewPager.importantForAccessibility = 0x01
        }
    }

    fun promoteCalls() {
        val executableCalls = ArrayList<ib.e_2>()
        synchronized(this)
        {
            val iterator = (store as ArrayDeque<ib.e_2>).iterator()
            while (iterator.hasNext()) {
                val call = iterator.next()
                val taskQueue = (cache as ArrayDeque<ib.e_2>).size
                enterRunning()

                // Caps concurrent execution: once 0x40 (64) calls sit in the running deque, no
                // more calls leave the ready deque until one finishes.
                if (taskQueue >= 0x40) break
                val eventTimeline_ = call.Y.get()
                exitRunning()

                // A call whose counter Y already reads 5 or more stays queued and is skipped, not
                // removed, so later calls can still be promoted past it.
                if (eventTimeline_ >= 0x05) continue
                iterator.remove()
                call.Y.incrementAndGet()
                executableCalls.add(call)
                (cache as ArrayDeque<ib.e_2>).add(call)
            }
            queuedCallCount()
        }

        // Calls are handed to the executor only after the lock is released, so a slow or rejecting
        // executor never blocks other threads that need this monitor.
        for (i in 0 until executableCalls.size) {
            val call = executableCalls[i]
            val executorService = getExecutorService()
            val realCall = call.Z
            var executed = false
            try {
                executorService.execute(call)
                executed = true
            } catch (e: RejectedExecutionException) {
                val ioException = InterruptedIOException("executor rejected")
                ioException.initCause(e)
                realCall.l(ioException)
                call.X.a(ioException)
            } finally {
                // A rejected call was already counted as running and had Y incremented, so
                // finished() must still run to undo both and promote the next waiting call.
                if (!executed) {
                    realCall.X.X.finished(call)
                }
            }
        }
    }

    suspend fun runOnce() {
        if ((store as Ca.r).R() !is c0_2) return
        val mutex = context as La.d_2
        mutex.d()
        try {
            // Checked again after d() because the state can change between the first check and d()
            // returning, and initialize must not run twice.
            if ((store as Ca.r).R() !is c0_2) return
            initialize()
            (store as Ca.r).a0(Unit)
        } finally {
            // Runs even when initialize or a0 throws, so waiting callers are not left blocked.
            mutex.f(null)
        }
    }

    @Synchronized
    fun queuedCallCount(): Int {
        // Synchronized so both sizes are read under the same lock that promoteCalls and finishCall
        // use.
        return (cache as ArrayDeque<*>).size + (queue as ArrayDeque<*>).size
    }

    fun enqueue(callable: Callable<*>): X6.n_2<*> {
        // Holding cache serializes the chaining so each task is appended after the previous one;
        // cache must be set or this throws.
        synchronized(cache!!) {
            val task = (store as X6.n_2<Any?>).d(context as Executor, b2.j_2(callable))
            // store becomes the continuation, so the next task waits for this one, while the
            // caller gets the task running the callable itself.
            store = task.d(context as Executor, k8.j_2(0))
            return task
        }
    }

    fun enqueueTask(callable: Callable<*>): X6.n_2<*> {
        synchronized(cache!!) {
            val task = (store as X6.n_2<Any?>).e(context as Executor, b2.j_2(callable))
            store = task.d(context as Executor, k8.j_2(0))
            return task
        }
    }
}
