package app.support

import android.database.AbstractWindowedCursor
import android.database.Cursor
import android.database.MatrixCursor
import android.os.Build
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.EdgeEffect
import app.callbacks.Callback
import app.callbacks.Completion
import app.callbacks.ResultCallback
import app.compat.EdgeEffectApi31
import app.compat.EdgeEffectCompat
import app.crash.CrashReporter
import app.data.NamedThreadFactory
import app.database.DatabaseHandle
import app.db.SqliteDb
import app.errors.IllegalStateFailure
import app.export.FailureResult
import app.export.PartialExportData
import app.export.SuccessResult
import app.export.TaskResult
import app.lifecycle.Stoppable
import app.nav.NavController
import app.nav.NavDestination
import app.nav.NavDisplay
import app.nav.NavGraphDestination
import app.nav.NavGraphs
import app.nav.NavOptions
import app.nodes.PersistableEventMap
import app.query.QueryObject
import app.status.StatusException
import com.google.android.gms.common.api.Status
import java.util.AbstractList
import java.util.ArrayList
import java.util.LinkedList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.max
import kotlin.math.min
import org.w3c.dom.Element
import org.w3c.dom.Node

/** Collection of commonly used utility methods. */
abstract class BaseHelper(@JvmField val kind: Int) : Stoppable {
    abstract fun prepare()

    abstract fun release()

    open fun onReset() {}

    override fun onStop() {}

    override fun onDestroy() {}

    open fun canRetry() = false

    /** Kind 6 hashes by its class name. */
    override fun hashCode(): Int =
        when (kind) {
            // Equal simple names give equal hashes, so instances of one class with kind 6 share a
            // hash.
            6 -> toString().hashCode()
            else -> super.hashCode()
        }

    /** Kind 6 returns the simple class name. */
    override fun toString(): String =
        when (kind) {
            // simpleName is null for anonymous classes, so kind 6 throws for them.
            6 -> javaClass.kotlin.simpleName!!
            else -> super.toString()
        }

    companion object {
        /** Completes the callback with the result, or with an exception built from the status on failure. */
        @JvmStatic
        fun dispatchResult(status: Status, result: Any?, callback: ResultCallback<Any?>) {
            if (status.r0()) {
                callback.onSuccess(result)
            } else {
                callback.onFailure(StatusException.fromStatus(status))
            }
        }

        /** Creates a fixed pool of one thread fewer than the processors, kept between 2 and 4. */
        @JvmStatic
        fun createThreadPool(singleThreadMode: Boolean): ExecutorService {
            val threadFactory = NamedThreadFactory(singleThreadMode)
            return Executors.newFixedThreadPool(
                max(2, min(Runtime.getRuntime().availableProcessors() - 1, 4)),
                threadFactory)
        }

        /** Decodes a ZigZag-encoded 32-bit value. */
        @JvmStatic
        fun decodeZigZagInt(n: Int) = (n ushr 1) xor -(n and 1)

        /** Decodes a ZigZag-encoded 64-bit value. */
        @JvmStatic
        fun decodeZigZagLong(n: Long) = (n ushr 1) xor -(n and 1L)

        /** Drops all FTS content sync triggers present in the database. */
        @JvmStatic
        fun dropFtsSyncTriggers(db: SqliteDb) {
            val existingTriggers = buildList<String> {
                // All names are read and the cursor is closed before any DROP runs, so no DDL
                // executes while the query is still open.
                db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'").use {
                    while (it.moveToNext()) {
                        add(it.getString(0))
                    }
                }
            }

            for (trigger in existingTriggers) {
                // Only triggers with this prefix are dropped; any other trigger stays. IF EXISTS
                // keeps a repeated drop from failing.
                if (trigger.startsWith("room_fts_content_sync_")) {
                    db.execute("DROP TRIGGER IF EXISTS $trigger")
                }
            }
        }

        /** Returns true if and only if {@code a} equals {@code b}. */
        @JvmStatic
        fun objectsEqual(a: Any?, b: Any?) = a === b || a != null && a == b

        /** Returns the pull distance of the edge effect, or 0 before API 31. */
        @JvmStatic
        fun getEdgeDistance(ep: EdgeEffect): Float =
            if (Build.VERSION.SDK_INT < 31) 0f else EdgeEffectApi31.getDistance(ep)

        /** Whether the destination or any of its parents has the given id. */
        @JvmStatic
        fun hasDestinationWithId(destination: NavDestination, menuId: Int): Boolean {
            // The walk starts at the destination itself and stops after the root, whose parent is
            // null.
            return generateSequence<NavDestination>(destination) { it.parent }
                .any { it.id == menuId }
        }

        /** Handles {@link MenuItem} selections by navigating to the destination with the item's id. */
        @JvmStatic
        fun onNavDestinationSelected(item: MenuItem, navController: NavController): Boolean {
            // Throws when there is no current destination or when it has no parent graph.
            val parent = navController.currentDestination!!.parent!!
            val enterAnim: Int
            val exitAnim: Int
            val popEnterAnim: Int
            val popExitAnim: Int
            // Graph targets use view animation resources; all other targets use animator
            // resources.
            if (parent.findNode(item.itemId, true) is NavGraphDestination) {
                enterAnim = R.anim.nav_default_enter_anim
                exitAnim = R.anim.nav_default_exit_anim
                popEnterAnim = R.anim.nav_default_pop_enter_anim
                popExitAnim = R.anim.nav_default_pop_exit_anim
            } else {
                enterAnim = R.animator.nav_default_enter_anim
                exitAnim = R.animator.nav_default_exit_anim
                popEnterAnim = R.animator.nav_default_pop_enter_anim
                popExitAnim = R.animator.nav_default_pop_exit_anim
            }
            val popUpTo: Int
            val saveState: Boolean
            // Items outside the secondary category pop back to the graph's start destination and
            // save state. Secondary items are pushed without popping.
            if ((item.order and Menu.CATEGORY_SECONDARY) == 0) {
                popUpTo = NavGraphs.findStartDestination(navController.graph).id
                saveState = true
            } else {
                popUpTo = -1
                saveState = false
            }
            val options = NavOptions(true, true, popUpTo, false, saveState,
                enterAnim, exitAnim, popEnterAnim, popExitAnim)
            return try {
                navController.navigate(item.itemId, null, options)
                // Return true if the destination we've navigated to matches the MenuItem
                navController.currentDestination?.let {
                    hasDestinationWithId(it, item.itemId)
                } ?: false
            } catch (e: IllegalArgumentException) {
                Log.i(
                    "NavigationUI",
                    "Ignoring onNavDestinationSelected for MenuItem " +
                            "${NavDisplay.getDisplayName(navController.context, item.itemId)} as it cannot be found " +
                            "from the current destination ${navController.currentDestination}",
                    e)
                false
            }
        }

        /** Pulls the edge effect and returns the distance consumed; before API 31 the whole delta. */
        @JvmStatic
        fun onPullDistance(
            ep: EdgeEffect,
            deltaDistance: Float,
            displacement: Float
        ): Float {
            return if (Build.VERSION.SDK_INT >= 31) {
                EdgeEffectApi31.onPullDistance(ep, deltaDistance, displacement)
            } else {
                EdgeEffectCompat.onPullDistance(ep, deltaDistance, displacement)
                deltaDistance
            }
        }

        /** Adds the events stored under every key to the persisted events and saves them. */
        @JvmStatic
        @Synchronized
        fun persistEvents(
            appIdAndTokenAndEventsMap: PersistableEventMap
        ) {
            if (CrashReporter.isTracked(BaseHelper::class.java)) {
                return
            }

            try {
                // Both persist methods are synchronized on the companion, so one load-add-save
                // cycle never interleaves with another.
                val persistedEvents = SqlUtils.loadAccumulator()
                for (accessTokenAppId in appIdAndTokenAndEventsMap.keySet()) {
                    // A key mapped to null throws here. The save below then never runs, so none of
                    // the keys are written.
                    val events = checkNotNull(appIdAndTokenAndEventsMap.get(accessTokenAppId))
                    persistedEvents.add(accessTokenAppId, events.toJson())
                }

                SqlUtils.saveAccumulator(persistedEvents)
            } catch (throwable: Throwable) {
                // Failures, including a failed save, are recorded and not rethrown. A recorded
                // crash makes later calls return early.
                CrashReporter.recordCrash(throwable, BaseHelper::class.java)
            }
        }

        /** Adds the events of one key to the persisted events and saves them. */
        @JvmStatic
        @Synchronized
        fun persistEvent(
            accessTokenAppId: AccessTokenAppIdPair,
            event: AppEvent
        ) {
            if (CrashReporter.isTracked(BaseHelper::class.java)) {
                return
            }

            try {
                val persistedEvents = SqlUtils.loadAccumulator().apply {
                    add(accessTokenAppId, event.toJson())
                }

                SqlUtils.saveAccumulator(persistedEvents)
            } catch (throwable: Throwable) {
                CrashReporter.recordCrash(throwable, BaseHelper::class.java)
            }
        }

        /**
         * Queries the provided database and returns the cursor. When {@code disable} is set and the
         * result is an {@link AbstractWindowedCursor} whose window does not hold every row (or the
         * device runs below API 23), the rows are copied into a {@link MatrixCursor} and the original
         * cursor is closed.
         */
        @JvmStatic
        fun queryCopyingWindowedCursor(
            db: DatabaseHandle,
            sql: QueryObject,
            disable: Boolean
        ): Cursor {
            val cursor = db.query(sql, null)

            if (disable && cursor is AbstractWindowedCursor) {
                val count = cursor.count
                // Without a window every row counts as held, so the copy then happens only below
                // API 23. With count 5000 and a window of 2000 rows, the result is copied.
                val rows = if (cursor.hasWindow()) cursor.window.numRows else count
                if (Build.VERSION.SDK_INT < 23 || rows < count) {
                    // Copy every row into memory so the whole result is available at once.
                    cursor.use {
                        // Column names are kept, and the initial capacity is the full row count.
                        val newCursor = MatrixCursor(it.columnNames, it.count)
                        while (it.moveToNext()) {
                            val classes = arrayOfNulls<Any>(it.columnCount)
                            for (col in classes.indices) {
                                // Each cell keeps its storage class: integers become Long, floats
                                // Double, text String, blobs ByteArray.
                                when (it.getType(col)) {
                                    Cursor.FIELD_TYPE_NULL -> classes[col] = null
                                    Cursor.FIELD_TYPE_INTEGER -> classes[col] = it.getLong(col)
                                    Cursor.FIELD_TYPE_FLOAT -> classes[col] = it.getDouble(col)
                                    Cursor.FIELD_TYPE_STRING -> classes[col] = it.getString(col)
                                    Cursor.FIELD_TYPE_BLOB -> classes[col] = it.getBlob(col)
                                    else -> throw IllegalStateException()
                                }
                            }
                            newCursor.addRow(classes)
                        }
                        return newCursor
                    }
                }
            }

            return cursor
        }
    }
}
