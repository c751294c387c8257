/*
 * Bundles many unrelated callbacks, providers and builders into one class, where each instance
 * holds a kind code and one target object chosen by its constructor. Most methods cast target to
 * the single type they need, such as a database handle, an options map, a camera session or a
 * binder proxy, so a method works only on an instance built with a matching target and otherwise
 * throws ClassCastException. A few methods branch on kind to choose between two target types. For
 * kind 15, applyTargetDefaults runs at construction, and getConfig, getTargetConfig and
 * buildUseCase then read and write that same options map.
 */
package app.profileinstaller

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ClipDescription
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.hardware.camera2.CameraDevice
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.Rational
import android.util.Size
import android.util.TypedValue
import android.view.View

import androidx.core.location.altitude.impl.proto.InvalidProtocolBufferException
import androidx.core.location.altitude.impl.proto.MapParamsProto
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.internal.play_billing.B_2
import com.google.android.gms.internal.wearable.h_2
import com.google.android.gms.internal.wearable.j0_2
import com.google.android.gms.internal.wearable.k0_2
import com.google.android.gms.internal.wearable.s_2
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.wearable.Asset

import analytics.AnalyticsHost
import analytics.EventLogger
import analytics.EventService
import apicalls.CompletionListener
import apicalls.ListenerKey
import apicalls.RemoteCall
import apicalls.ResultCallback
import apichecks.ApiChecks
import app.nodes.ApiResult
import binder.BaseProxy
import binder.EventListenerProxy
import binder.ParcelHelper
import binder.ResultListenerProxy
import callbacks.Outcome
import callbacks.OutcomeCallback
import camera.CaptureSession
import camera.SessionOpener
import camera.SessionStates
import cameracompat.CameraDeviceCompat23
import cameracompat.CameraDeviceCompat24
import cameracompat.CameraDeviceCompat28
import cameracompat.CameraHandlerWrapper
import compat.CameraDeviceCompatBase
import compat.Failures
import concurrent.Completer
import concurrent.Resolver
import config.CaptureConfig
import config.Config
import config.ConfigBuilder
import config.ConfigValidator
import config.InputOptions
import config.LockHolder
import config.MutableOptions
import config.Option
import config.OptionPriority
import config.OptionsBundle
import config.OptionsSnapshot
import config.OutputOptions
import config.ReadableConfig
import config.TargetConfig
import configdefaults.ReadableConfigDefaults
import content.ContentDelegate
import continuations.ResumableCall
import database.DatabaseHandle
import database.EventDispatcher
import database.SqlQuery
import app.support.CursorUtils
import dbutil.QueryHelper
import errors.OutcomeException
import events.EventHandler
import futures.FutureCallback
import futures.FutureChain
import guards.Guard
import helpers.SharedHelpers
import holders.IntHolder
import imagecache.CacheStrings
import imagecache.MemoryCache
import inject.Factory
import inputcontent.InputContentInfoApi25
import app.lifecycle2.AppLifecycleTracker
import bluetooth.location.LocationCallbackHolder
import logging.Logger
import matching.OptionMatcher
import operations.OperationResult
import payloads.Payload
import providers.ApplicationScope
import providers.ContextProvider
import providers.LoadingState
import providers.NodeProvider
import providers.ProviderNode
import registration.ListenerHolder
import reporting.ErrorReporter
import requests.RequestOutcome
import services.ServiceHolder
import services.ServiceLocatorEntry
import services.ServiceRegistry
import states.ConnectionState
import targetoptions.IoConfig
import targetoptions.TargetConfigOptions
import tasks.TaskSource
import usecase.CaptureUseCase
import wear.AssetRef
import wear.DataItemRecord
import wear.DataMapContent
import wearclient.ListenerStub
import wearclient.RemoveListenerRequest
import wearclient.RequestParcels
import wearclient.StatusCallback
import wearclient.WearClient
import wearclient.WearServiceProxy
import wearresults.StatusResult
import wrappers.PackageManagers
import zoom.ImageZoomer

import java.util.Objects
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor

/**
 * Most interface methods ignore kind and depend only on what target is. The ReadableConfig query
 * methods pass this object itself to ReadableConfigDefaults.
 */
class TypedDelegate : FutureCallback, EventHandler, ContextProvider, Factory, ReadableConfig, ResultCallback,
    RemoteCall, ConfigBuilder, Resolver, OutcomeCallback, CompletionListener {

    /**
     * Chooses the branch in logEvent (25), get (12) and deliver (4); any other value takes the
     * second branch. It is fixed once a constructor has run.
     */
    @JvmField
    var kind: Int

    /**
     * The object every cast in this class reads. The constructor that runs decides its type, and
     * it may be null, for example when an EventService has no host.
     */
    @JvmField
    val target: Any?

    constructor(kind: Int) {
        // kind is assigned before target is chosen, and for kind 15 target must be set before
        // applyTargetDefaults casts it.
        this.kind = kind
        // Kinds 9 and 15, 18 and 20 get their own target. Every other kind falls back to a
        // ServiceLocatorEntry looked up from the registry.
        target = when (kind) {
            9 -> ServiceRegistry.instance.get(ServiceHolder::class.java) as ServiceHolder
            15 -> MutableOptions.create()
            18 -> LockHolder(Any())
            20 -> IntHolder(29)
            else -> ServiceRegistry.instance.get(ServiceLocatorEntry::class.java) as ServiceLocatorEntry
        }
        // A fresh options bundle gets the same target checks and defaults as one passed in directly.
        if (kind == 15) {
            applyTargetDefaults()
        }
    }

    companion object {
        @JvmStatic
        fun getRemoteMessagingPrefs(): SharedPreferences {
            // Throws IllegalArgumentException when no lifecycle tracker instance exists yet, so
            // this must be called after the tracker is set up.
            val tracker = AppLifecycleTracker.instance ?: throw IllegalArgumentException("Required value was null.".toString())
            val sharedPreferences = tracker.context.getSharedPreferences("remote-messaging-lib-android", 0)
            return sharedPreferences
        }
    }

    /**
     * Returns the MapParams row with the highest id, or null when the table is empty. If the
     * stored blob fails to parse, it returns an entity whose params are null.
     */
    fun loadMapParams(): MapParamsEntity? {
        val pool = SqlQuery.POOL
        val query = B_2.b(0, "SELECT * FROM MapParams ORDER BY id DESC LIMIT 1")
        val database = target as DatabaseHandle
        // Database reads must run off the main thread, so this check is made before the query
        // runs.
        database.assertNotMainThread()
        val cursor = QueryHelper.query(database, query, false)
        return try {
            // Both column lookups throw if a column is missing. The finally block still closes the
            // cursor and releases the query.
            val idIndex = CursorUtils.getColumnIndexOrThrow(cursor, "id")
            val valueIndex = CursorUtils.getColumnIndexOrThrow(cursor, "value")
            var entity: MapParamsEntity? = null
            if (cursor.moveToFirst()) {
                val id = cursor.getInt(idIndex)
                // A NULL value column is handed to parseFrom as null rather than being skipped.
                val bytes = if (cursor.isNull(valueIndex)) null else cursor.getBlob(valueIndex)
                val params = try {
                    MapParamsProto.parseFrom(bytes)
                } catch (e: InvalidProtocolBufferException) {
                    Log.e("MapParamsEntity", "Unable to parse map params.")
                    null
                }
                entity = MapParamsEntity(id, params)
            }
            entity
        } finally {
            // The cursor is closed before the query is released, on both the normal and the
            // exceptional path.
            cursor.close()
            query.release()
        }
    }

    /**
     * A Stopped client is never moved to another state. Otherwise e0 picks the state: 500 gives
     * Running, while 1000 or more gives Connecting.
     */
    override fun handle(event: Any?) {
        val holder = event as LocationCallbackHolder
        val availability = target as LocationAvailability
        val client = holder.client
        if (client.state != ConnectionState.Stopped) {
            client.setState(if (availability.e0 < 1000) ConnectionState.Running else ConnectionState.Connecting)
        }
    }

    /**
     * Needs target to be the Activity passed to the kind-7 constructor. All three lookups write
     * into one shared TypedValue, so each lookup replaces the result of the one before.
     */
    fun applyThemeAttributes() {
        val value = TypedValue()
        val theme = (target as Activity).theme
        theme.resolveAttribute(2130970079, value, true)
        // The drawable is loaded only when the attribute resolves. Its resource id comes from the
        // lookup just made.
        if (theme.resolveAttribute(2130970077, value, true)) {
            theme.getDrawable(value.resourceId)
        }
        theme.resolveAttribute(2130969777, value, true)
        // applyActivityTheme resolves its own attribute into the same value, which replaces the
        // result of the lookup just before.
        this.applyActivityTheme(theme, value)
    }

    override fun getOptionPriority(option: Option): OptionPriority = ReadableConfigDefaults.getOptionPriority(this, option)

    override fun listOptions(): Set<*> = ReadableConfigDefaults.listOptions(this)

    fun deliverResult(result: OperationResult) {
        ContentDelegate.deliver(target as ContentDelegate, result)
    }

    /**
     * Zooming in is allowed only while the current scale is below maxScale, but zooming out (a
     * factor below 1) is always allowed. With a max of 3 and a scale of 3, a factor of 1.2 is
     * skipped and 0.8 is applied. The check uses the scale before this step, so 2.9 × 1.2 ends at
     * 3.48.
     */
    fun zoomImage(scaleFactor: Float, focusX: Float, focusY: Float) {
        val zoomer = target as ImageZoomer
        if (zoomer.getScale() < zoomer.maxScale || scaleFactor < 1.0f) {
            zoomer.matrix.postScale(scaleFactor, scaleFactor, focusX, focusY)
            zoomer.applyMatrix()
        }
    }

    /**
     * If a child view exists at index, it first goes through r and has its animation cleared. The
     * index is then removed from the RecyclerView either way.
     */
    fun removeChildAt(index: Int) {
        val view = target as RecyclerView
        val childAt: View? = view.getChildAt(index)
        if (childAt != null) {
            view.r(childAt)
            childAt.clearAnimation()
        }
        view.removeViewAt(index)
    }

    override fun containsOption(option: Option): Boolean = ReadableConfigDefaults.containsOption(this, option)

    fun applyActivityTheme(theme: Resources.Theme, value: TypedValue) {
        if (theme.resolveAttribute(2130969650, value, true)) {
            val resourceId = value.resourceId
            // A resource id of 0 means the attribute gave no real theme, so the Activity keeps its
            // current theme.
            if (resourceId != 0) {
                (target as Activity).setTheme(resourceId)
            }
        }
    }

    fun logEvent(appId: String?, eventName: String?, bundle: Bundle?) {
        when (this.kind) {
            // Kind 25 only accepts calls without an appId. It records the bundle as an "_err"
            // event from "auto", stamped with the current wall-clock time.
            25 -> {
                val empty = TextUtils.isEmpty(appId)
                val logger = target as EventLogger
                if (!empty) {
                    throw IllegalStateException("Unexpected call on client side")
                }
                logger.logEvent("auto", "_err", bundle, true, true, System.currentTimeMillis())
            }
            else -> {
                val empty = TextUtils.isEmpty(appId)
                val service = target as EventService
                // With no appId, the event is dropped, and an error is logged only when the
                // service has a host. With an appId, the event is posted to the service's
                // scheduler and not logged on this thread.
                if (empty) {
                    val host = service.host
                    if (host != null) {
                        val log = host.log
                        AnalyticsHost.checkInitialized(log)
                        log.errors.logWithArg("AppId not known when logging event", eventName)
                    }
                } else {
                    service.scheduler().post(EventDispatcher(this, appId, eventName, bundle, 7, false))
                }
            }
        }
    }

    /**
     * Returns false, after logging a warning, when no PackageManager can be had or when reading
     * the Play Store package info throws for any reason. Otherwise it compares that package's
     * versionCode with a fixed minimum.
     */
    fun isPlayStoreVersionSupported(): Boolean {
        val host = target as AnalyticsHost
        val versionCode: Int
        try {
            val packageManager = PackageManagers.of(host.context)
            if (packageManager == null) {
                val log = host.log
                AnalyticsHost.checkInitialized(log)
                log.warnings.log("Failed to get PackageManager for Install Referrer Play Store compatibility check")
                return false
            }
            versionCode = packageManager.getPackageInfo(128, "com.android.vending").versionCode
        } catch (e: Exception) {
            val log = host.log
            AnalyticsHost.checkInitialized(log)
            log.warnings.logWithArg("Failed to retrieve Play Store version for Install Referrer", e)
            return false
        }
        // The comparison is inclusive, so a versionCode equal to 80837300 counts as supported.
        return versionCode >= 80837300
    }

    override fun retrieveOptionOrDefault(option: Option, defaultValue: Any?): Any? =
        ReadableConfigDefaults.retrieveOptionOrDefault(this, option, defaultValue)

    override fun get(): Any? {
        return when (kind) {
            // Kind 12 wraps the value of the target node. The value must itself be a ProviderNode.
            12 -> NodeProvider((target as ProviderNode).value as ProviderNode)
            else -> {
                // Other kinds treat target as another ContextProvider, whose result must be an
                // Application.
                val application = (target as ContextProvider).get() as Application
                ApplicationScope(application)
            }
        }
    }

    override fun retrieveOptionWithPriority(option: Option, priority: OptionPriority): Any? =
        ReadableConfigDefaults.retrieveOptionWithPriority(this, option, priority)

    /**
     * Sends the payload as a one-way binder transaction, which waits for no reply. Kind 4 uses the
     * result-listener proxy with code 3, and any other kind uses the event-listener proxy with
     * code 4.
     */
    override fun deliver(payload: Payload) {
        when (this.kind) {
            4 -> try {
                val proxy: BaseProxy = target as ResultListenerProxy
                val parcelable = payload.toParcelable()
                val parcel = proxy.obtainData()
                ParcelHelper.writeParcelable(parcel, parcelable)
                proxy.transactOneway(parcel, 3)
            } catch (e: RemoteException) {
                // A RemoteException is reported and swallowed, so callers never learn that
                // delivery failed.
                ErrorReporter.report("", e)
            }
            else -> try {
                val proxy: BaseProxy = target as EventListenerProxy
                val parcelable = payload.toParcelable()
                val parcel = proxy.obtainData()
                ParcelHelper.writeParcelable(parcel, parcelable)
                proxy.transactOneway(parcel, 4)
            } catch (e: RemoteException) {
                ErrorReporter.report("", e)
            }
        }
    }

    override fun getPriorities(option: Option): Set<*> = ReadableConfigDefaults.getPriorities(this, option)

    /**
     * The outcome is ignored. Only the loading flag is cleared, under the state's own lock, so
     * readers holding that lock see a consistent value.
     */
    override fun onComplete(outcome: RequestOutcome) {
        val state = target as LoadingState
        synchronized(state.lock) {
            state.loading = false
        }
    }

    /**
     * Unregisters the listener held by target. With a null key nothing is sent and this method
     * never completes taskSource.
     */
    override fun accept(client: Any?, source: Any?) {
        val taskSource = source as TaskSource
        val wearClient = client as WearClient
        val key = (target as ListenerHolder).key as ListenerKey?
        if (key != null) {
            val listeners = wearClient.listeners
            // The removal and the service call both happen while holding the listeners map's lock,
            // so a concurrent add or remove of the same key cannot interleave.
            synchronized(listeners) {
                val stub = wearClient.listeners.remove(key) as ListenerStub?
                if (stub == null) {
                    // A key that is no longer registered completes the task with false at once,
                    // without a remote call.
                    taskSource.setResult(false)
                } else {
                    stub.clear()
                    val service: BaseProxy = wearClient.getService() as WearServiceProxy
                    // The StatusCallback gets taskSource, so the remote reply, not this method,
                    // completes the task when the listener was found.
                    val callback = StatusCallback(true, taskSource)
                    val request = RemoveListenerRequest(2, null, stub, callback)
                    val parcel = service.obtainData()
                    RequestParcels.write(parcel, request)
                    service.transact(parcel, 75)
                }
            }
        }
    }

    override fun findOptions(matcher: OptionMatcher) {
        ReadableConfigDefaults.findOptions(this, matcher)
    }

    /**
     * The error is wrapped by Failures.wrap before resuming. If the call is no longer active, the
     * error is dropped.
     */
    override fun onError(e: Any?) {
        val error = e as OutcomeException
        val call = target as ResumableCall
        if (call.isActive()) {
            call.resume(Failures.wrap(error))
        }
    }

    override fun retrieveOption(option: Option): Any? = ReadableConfigDefaults.retrieveOption(this, option)

    /**
     * The session opener is always stopped. The session is reset only when its state ordinal is 3,
     * 5 or 6 and the failure is not a cancellation, so cancelled opens are neither logged nor
     * reset.
     */
    override fun onFailure(t: Throwable) {
        val session = target as CaptureSession
        synchronized(session.lock) {
            (session.openerHolder.target as SessionOpener).stop()
            val stateOrdinal: Int = SessionStates.ordinalOf(session.state)
            if ((stateOrdinal == 3 || stateOrdinal == 5 || stateOrdinal == 6) && t !is CancellationException) {
                Logger.error("CaptureSession", "Opening session with fail ".plus(SessionStates.nameOf(session.state)), t)
                session.reset()
            }
        }
    }

    /**
     * A successful status completes the task with the result's value. A failure completes it with
     * the exception built from the status.
     */
    override fun onApiResult(result: ApiResult) {
        val statusResult = result as StatusResult
        val status = statusResult.status
        val success = status.isSuccess
        val taskSource = target as TaskSource
        if (success) {
            taskSource.setResult(statusResult.value)
        } else {
            taskSource.setException(ApiChecks.toException(status))
        }
    }

    /**
     * Returns the live options map, so changes made through it show up in later calls on this
     * instance.
     */
    override fun getConfig(): Config = target as MutableOptions

    /**
     * An outcome that arrives after the call is no longer active is ignored.
     */
    override fun onResult(result: Any?) {
        val outcome = result as Outcome
        val call = target as ResumableCall
        if (call.isActive()) {
            call.resume(outcome)
        }
    }

    /**
     * Nothing happens beyond the cast. A null result passes, and any non-Void value throws
     * ClassCastException.
     */
    override fun onSuccess(result: Any?) {
        result as Void?
    }

    override fun getTargetConfig(): TargetConfig {
        return CaptureConfig(OptionsBundle.from(target as MutableOptions))
    }

    /**
     * Needs a kind-15 instance. Before any check runs, it writes the input format into the same
     * options map, so that write remains even if a later check throws.
     */
    fun buildUseCase(): CaptureUseCase {
        val bufferFormatOption = CaptureConfig.OPTION_BUFFER_FORMAT
        val options = target as MutableOptions
        var retrievedFormat: Any? = null
        // retrieveOption throws IllegalArgumentException for an option that was never set. The
        // empty catch leaves the value null, which then chooses the fallback.
        try {
            retrievedFormat = options.retrieveOption(bufferFormatOption)
        } catch (e: IllegalArgumentException) {
        }
        val bufferFormat = retrievedFormat as Int?
        if (bufferFormat != null) {
            options.insertOption(InputOptions.OPTION_INPUT_FORMAT, bufferFormat)
        } else {
            // With no buffer format set, the input format falls back to 256. A set buffer format,
            // for example 35, is copied over unchanged.
            options.insertOption(InputOptions.OPTION_INPUT_FORMAT, 256)
        }
        // The config bundle is built after the input format insert, so validation and the use case
        // both see it.
        val config = CaptureConfig(OptionsBundle.from(options))
        ConfigValidator.validate(config)
        val useCase = CaptureUseCase(config)
        val targetSizeOption = OutputOptions.OPTION_TARGET_SIZE
        var retrievedSize: Any? = null
        try {
            retrievedSize = options.retrieveOption(targetSizeOption)
        } catch (e: IllegalArgumentException) {
        }
        val size = retrievedSize as Size?
        if (size != null) {
            // A target size of 1920x1080 gives a crop aspect ratio of Rational(1920, 1080). With
            // no size set, the ratio is left untouched.
            useCase.cropAspectRatio = Rational(size.width, size.height)
        }
        val ioExecutorOption = IoConfig.OPTION_IO_EXECUTOR
        // Starts from the shared default executor. An IO executor stored in the options replaces
        // it, and if that stored value is null, checkNotNull throws.
        var ioExecutor: Any? = SharedHelpers.defaultExecutor()
        try {
            ioExecutor = options.retrieveOption(ioExecutorOption)
        } catch (e: IllegalArgumentException) {
        }
        Guard.checkNotNull("The IO executor can't be null", ioExecutor as Executor?)
        val flashModeOption = CaptureConfig.OPTION_FLASH_MODE
        // The flash mode is checked only when its key is present. A present null value, or
        // anything other than 0, 1 or 2, throws, and the use case already built is discarded.
        if (options.optionMap.containsKey(flashModeOption)) {
            val flashMode = options.retrieveOption(flashModeOption) as Int?
            if (flashMode == null || flashMode != 0 && flashMode != 1 && flashMode != 2) {
                throw IllegalArgumentException("The flash mode is not allowed to set: $flashMode")
            }
        }
        return useCase
    }

    override fun getDefaultOptions(): OptionsSnapshot {
        return OptionsBundle.EMPTY
    }

    override fun attachCompleter(completer: Completer): Any? {
        val chain = target as FutureChain
        // A chain accepts one completer only, so a second call throws before the existing
        // completer is replaced. The returned string serves only as a label.
        Guard.checkState("The result can only set once!", chain.completer == null)
        chain.completer = completer
        return "FutureChain[$chain]"
    }

    /**
     * Generic constructor. The caller must pair kind with the target type that the methods it will
     * call expect.
     */
    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * Shares the kind-15 path with the int constructor, but uses caller-supplied options, which
     * are checked and filled in place.
     */
    constructor(options: MutableOptions) {
        kind = 15
        target = options
        applyTargetDefaults()
    }

    /**
     * Any target class other than CaptureUseCase is rejected. The class is then written back, so a
     * missing entry is filled in and a matching one is rewritten.
     */
    private fun applyTargetDefaults() {
        val options = target as MutableOptions
        var configuredClass: Any? = null
        try {
            configuredClass = options.retrieveOption(TargetConfigOptions.OPTION_TARGET_CLASS)
        } catch (e: IllegalArgumentException) {
        }
        val targetClass = configuredClass as Class<*>?
        if (targetClass != null && targetClass != CaptureUseCase::class.java) {
            throw IllegalArgumentException("Invalid target class configuration for $this: $targetClass")
        }
        options.insertOption(TargetConfigOptions.OPTION_TARGET_CLASS, CaptureUseCase::class.java)
        var targetName: Any? = null
        try {
            targetName = options.retrieveOption(TargetConfigOptions.OPTION_TARGET_NAME)
        } catch (e: IllegalArgumentException) {
        }
        // A name that is already set is kept. Otherwise a unique name is made, such as the
        // canonical class name followed by "-" and a random UUID.
        if (targetName == null) {
            val name = CaptureUseCase::class.java.canonicalName + "-" + UUID.randomUUID()
            options.insertOption(TargetConfigOptions.OPTION_TARGET_NAME, name)
        }
    }

    /**
     * Stores the service's host rather than the service. The host may be null, since logEvent
     * checks for that case.
     */
    constructor(service: EventService) {
        kind = 24
        target = service.host
    }

    /**
     * Builds a DataMapContent from a frozen copy of the item. An item that has assets but no data
     * is rejected, because its assets could not be matched to map entries.
     */
    constructor(item: DataItemRecord) {
        kind = 28
        item.getUri()
        val frozen = item.freeze() as DataItemRecord
        val data = frozen.getData()
        if (data == null && !frozen.getAssets().isEmpty()) {
            throw IllegalArgumentException("Cannot create DataMapItem from a DataItem  that wasn't made with DataMapItem.")
        }
        val dataMap: DataMapContent
        // An item with no data and no assets gives an empty map.
        if (data == null) {
            dataMap = DataMapContent()
        } else {
            val parsed: DataMapContent
            try {
                val assets = ArrayList<Asset>()
                val size = frozen.getAssets().size
                // Assets are looked up by their decimal index as a string key, "0", "1" and so on
                // up to size − 1, so the list order matches the indices the parsed entries use.
                for (index in 0 until size) {
                    // The IllegalStateException for a missing index is thrown inside the try, but
                    // the catch below rethrows it unchanged.
                    val assetRef = frozen.getAssets().get(Integer.toString(index)) as AssetRef?
                        ?: throw IllegalStateException(
                            "Cannot find DataItemAsset referenced in data at " + index + " for " + frozen.toString()
                        )
                    val digest = assetRef.getDigest()
                    ApiChecks.checkNotNull(digest)
                    assets.add(Asset(null, digest, null, null))
                }
                val proto = k0_2.h(data, h_2.a)
                parsed = DataMapContent()
                for (entry in proto.i() as Iterable<j0_2>) {
                    SharedHelpers.putEntry(assets, parsed, entry.i(), entry.h())
                }
            } catch (e: Exception) {
                // Only s_2 and NullPointerException are turned into the logged parse failure.
                // Every other exception passes through as it is.
                if (e !is s_2 && e !is NullPointerException) {
                    throw e
                }
                // Logs the raw data as Base64 before throwing, so the bytes that failed to parse
                // can be inspected.
                Log.w(
                    "DataItem",
                    "Unable to parse datamap from dataItem. uri=" + frozen.getUri() + ", data=" + Base64.encodeToString(data, 0)
                )
                throw IllegalStateException(
                    "Unable to parse datamap from dataItem.  uri=" + frozen.getUri().toString(), e
                )
            }
            dataMap = parsed
        }
        target = dataMap
    }

    /**
     * Kind 7 keeps the Activity that applyThemeAttributes and applyActivityTheme cast target to.
     */
    constructor(activity: Activity) {
        kind = 7
        target = activity
    }

    /**
     * Kind 23 sizes the memory cache to a seventh of the app's heap class in bytes. When that bit
     * of applicationInfo.flags is set, largeMemoryClass is used instead of memoryClass.
     */
    constructor(context: Context) {
        kind = 23
        val builder = CacheStrings.BUILDER
        val activityManager = context.getSystemService("activity") as ActivityManager
        val memoryClass = if ((context.applicationInfo.flags and 1048576) != 0) {
            activityManager.largeMemoryClass
        } else {
            activityManager.memoryClass
        }
        // The memory class is in megabytes and the product is a Long, so it cannot overflow before
        // dividing. For example, 256 MB gives 256 × 1048576 / 7 = 38347922 bytes.
        val cacheSize = (memoryClass * 1048576L / 7L).toInt()
        target = MemoryCache(cacheSize)
    }

    /**
     * Kind 6 picks a compat wrapper by the running SDK. For example, SDK 26 gets
     * CameraDeviceCompat24. Only the SDK 28+ path skips the handler wrapper and passes null.
     */
    constructor(device: CameraDevice, handler: Handler) {
        kind = 6
        val sdkInt = Build.VERSION.SDK_INT
        target = if (sdkInt >= 28) {
            CameraDeviceCompat28(Objects.requireNonNull(device), null)
        } else if (sdkInt >= 24) {
            CameraDeviceCompat24(device, CameraHandlerWrapper(handler))
        } else if (sdkInt >= 23) {
            CameraDeviceCompat23(device, CameraHandlerWrapper(handler))
        } else {
            CameraDeviceCompatBase(device, CameraHandlerWrapper(handler))
        }
    }

    /**
     * Kind 19 uses InputContentInfoApi25 on SDK 25 and above. Below that it uses a
     * ContentDelegate, which is the type deliverResult casts target to.
     */
    constructor(uri: Uri, description: ClipDescription, linkUri: Uri) {
        kind = 19
        target = if (Build.VERSION.SDK_INT >= 25) {
            InputContentInfoApi25(uri, description, linkUri)
        } else {
            ContentDelegate(uri, description, linkUri, 17)
        }
    }
}
