/*
 * Stands in for many small adapters: the int kind chosen at construction decides what payload
 * holds, and each interface method casts payload to the type it expects. Calling a method meant
 * for another kind therefore throws ClassCastException. The typed constructors and companion
 * factories pick the kind from their argument, and the kind-only constructor builds a default
 * payload. Most methods forward straight to the payload, so any state they share lives in payload
 * objects such as the latch, the ad request or the tracker. Because payload is a var, reassigning
 * it changes what every later call acts on.
 */
package app.core4

import app.ads.AdRequestData
import app.adscallback.AdConfigCallback
import app.adsconfig.AdConfiguration
import app.adsipc.AdServiceBinder
import app.adsipc.ParcelHelper
import app.adslog.AdLog
import app.anim.ContentInfoSource
import app.anim.ItemBounds
import app.api.ApiClient
import app.api.ApiError
import app.api.ApiService
import app.barcode.EanWriter
import app.binding.ControllerBinding
import app.camera.EventAccumulator
import app.checks.Checks
import app.config.ConfigOption
import app.operation.ConfigOptions
import app.config.OptionPriority
import app.config.OptionReader
import app.config.ServiceLookup
import app.consume.ValueConsumer
import app.dispatch.DispatchTask
import app.duration.DurationUnit
import app.duration.DurationValue
import app.encode.BarcodeWriter
import app.format.ByteFormatter
import app.gms.ResultCallback
import app.gms.ResultCallbackAlt
import app.gmsbase.GmsPreconditions
import app.gmsclient.ClientKey
import app.gmsclient.ParcelCodec
import app.gmsclient.ServiceClient
import app.gmsclient.ServiceProxy
import app.gmsclient.TaskCallbackBinder
import app.http.RequestPayload
import app.inject.BoundProvider
import app.inject.ContextProvider
import app.inject.DefaultBindings
import app.inject.ExecutorHolder
import app.inject.Guards
import app.account2.ItemDetails
import bluetooth.location.LocationCallbackHolder
import app.matrix.BarcodeMatrix
import app.host.AnalyticsListener
import app.host.AnalyticsService
import app.measurement.ConsentCodes
import app.measurement.ConsentStatus
import app.measurement.NetworkCallback
import app.messages.MessageSource
import app.model.UploadResponse
import app.ui.util.MiscHelpers
import app.quirks.ServiceEntry
import app.quirks.ServiceHolder
import app.quirks.ServiceRegistry
import app.ranges.DynamicRangeDefaults
import app.ranges.DynamicRangeSet
import app.recycler.ChildBoundsCallback
import app.recycler.ListItemAnimator
import app.recycler.ListLayoutManager
import app.recycler.ListLayoutParams
import app.recycler.ListViewHolder
import app.rest.HttpError
import app.location.reader.ServiceState
import app.sessions.SessionSettingsSource
import app.store.StoreHandle
import app.store.StoreTransform
import app.tasks.CancelListener
import app.tasks.CompletionSource
import app.tasks.FailureListener
import app.tasks.SuccessListener
import app.text.MessageFormatter
import app.timing.ConnectivityChecker
import app.widget.ViewController

import android.content.ClipData
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.DynamicRangeProfiles
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.RemoteException
import android.text.TextUtils
import android.view.ContentInfo
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.location.LocationResult

import java.io.IOException
import java.util.EnumMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Multi-purpose wrapper; the type of [payload] depends on [kind].
 */
open class TypedWrapper(@JvmField val kind: Int, @JvmField var payload: Any?) :
    AdConfigCallback, ResultCallbackAlt, ContentInfoSource, ChildBoundsCallback, ContextProvider,
    MessageSource, OptionReader, ResultCallback, SuccessListener, FailureListener, CancelListener, SessionSettingsSource,
    BarcodeWriter, NetworkCallback, StoreTransform, ValueConsumer {

    /**
     * Builds the payload with initialPayload; kind 18, for example, gets a latch of count 1 that
     * onSuccess, onFailure or onCanceled releases.
     */
    constructor(kind: Int) : this(kind, initialPayload(kind)) {
    }

    /**
     * Only details is stored and later read by execute; the key is not kept.
     */
    constructor(key: ClientKey, details: ItemDetails) : this(7, details)

    /**
     * The ControllerBinding created here is not kept by this wrapper.
     */
    constructor(controller: ViewController) : this(0, controller) {
        ControllerBinding(controller, 5, false)
    }

    /**
     * The cast is nullable, so the payload is null when the lookup has no ServiceEntry.
     */
    constructor(lookup: ServiceLookup) : this(8, (lookup.get(ServiceEntry::class.java) as ServiceEntry?)?.value)

    /**
     * The manifest meta-data bundle read by sessionEnabled, samplingRate and
     * sessionRestartTimeout.
     */
    constructor(context: Context) : this(22, applicationMetaData(context))

    /**
     * getFlags, getSource, getClip, getWrapped and toString all read this ContentInfo.
     */
    constructor(info: ContentInfo) : this(10, info)

    companion object {
        // Static slots that this class never writes; callers read and replace them directly.
        @JvmField
        var primaryInstance: TypedWrapper? = null

        @JvmField
        var secondaryInstance: TypedWrapper? = null

        // Payload created by the kind-only constructor.
        private fun initialPayload(kind: Int): Any? = when (kind) {
            // The nullable cast yields null when the shared registry holds no ServiceHolder.
            9 -> ServiceRegistry.shared.get(ServiceHolder::class.java) as ServiceHolder?
            18 -> CountDownLatch(1)
            // Resolves the lazy client at construction and creates the ApiService used by submit
            // and upload.
            19 -> (ApiClient.lazyInstance.value as ApiClient).factory.create(ApiService::class.java) as ApiService
            // Starts with one test device id, which addNetworkExtras may remove again.
            20 -> AdRequestData().also { it.testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB") }
            26 -> null
            28 -> EanWriter(0)
            // Any other kind not listed here gets a fresh AtomicBoolean set to false.
            29 -> MiscHelpers.createHandler(Looper.getMainLooper())
            else -> AtomicBoolean(false)
        }

        // A missing meta-data block becomes Bundle.EMPTY, so the session getters find no keys and
        // return null.
        private fun applicationMetaData(context: Context): Bundle {
            val info = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            return info.metaData ?: Bundle.EMPTY
        }

        @JvmStatic
        fun fromCharacteristics(source: EventAccumulator): TypedWrapper {
            if (Build.VERSION.SDK_INT >= 33) {
                val key = CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES
                val profiles = source.get(key) as DynamicRangeProfiles?
                if (profiles != null) {
                    Checks.checkState(
                        "DynamicRangeProfiles can only be converted to DynamicRangesCompat on API 33 or higher.",
                        Build.VERSION.SDK_INT >= 33
                    )
                    return TypedWrapper(6, DynamicRangeSet(profiles))
                }
            }
            return DynamicRangeDefaults.standard
        }

        @JvmStatic
        fun fromCode(s: String?): TypedWrapper {
            val payload =
                if (TextUtils.isEmpty(s) || s!!.length > 1) ConsentStatus.UNINITIALIZED
                else ConsentCodes.fromChar(s[0])
            return TypedWrapper(23, payload)
        }
    }

    /**
     * Like onSuccess and onFailure, this counts down the kind-18 latch, so a waiter resumes
     * whatever the outcome.
     */
    override fun onCanceled() { (payload as CountDownLatch).countDown() }

    /**
     * The current payload is shown as the value that would have been overwritten.
     */
    override fun errorMessage(): String = "attempted to overwrite the existing value '$payload'"

    /**
     * Nothing is dispatched once the source is Stopped. Otherwise the last list entry is passed
     * on, so locations [a, b, c] dispatch c, and an empty result dispatches null.
     */
    override fun accept(value: Any?) {
        val h = value as LocationCallbackHolder
        val locationResult = payload as LocationResult
        val source = h.source
        if (source.state != ServiceState.Stopped) {
            val locations = locationResult.locations
            val last = if (locations.isEmpty()) null else locations[locations.size - 1]
            source.dispatchLocation(last)
        }
    }

    /**
     * The key holds whole seconds; for example, 1800 becomes a DurationValue of 1800 seconds. An
     * absent key returns null rather than a default.
     */
    override fun sessionRestartTimeout(): DurationValue? {
        val metaData = payload as Bundle
        return if (metaData.containsKey("firebase_sessions_sessions_restart_timeout")) {
            DurationValue(ConnectivityChecker.toDuration(
                metaData.getInt("firebase_sessions_sessions_restart_timeout"),
                DurationUnit.SECONDS))
        } else {
            null
        }
    }

    /**
     * Option lookups pass this wrapper to MessageFormatter, while containsOption and findOptions
     * read getConfig(), which needs a ConfigOptions payload.
     */
    override fun getOptionPriority(option: ConfigOption): OptionPriority? = MessageFormatter.optionPriority(this, option)

    override fun listOptions(): Set<*> = MessageFormatter.listOptions(this)

    override fun getFlags(): Int = (payload as ContentInfo).flags

    override fun getWrapped(): ContentInfo = payload as ContentInfo

    // Encodes UPC-A by prefixing a zero and delegating to the wrapped writer.
    override fun encode(s: String?, format: Int, map: EnumMap<*, *>?): BarcodeMatrix {
        // Rejects every format except 15 before touching the writer.
        require(format == 15) { "Can only encode UPC-A, but got ${MessageFormatter.formatName(format)}" }
        // Prefixing "0" turns 12 digits into 13, so "123456789012" is encoded as "0123456789012".
        return (payload as EanWriter)
            .encode("0$s", 8, map)
    }

    override fun containsOption(option: ConfigOption): Boolean = getConfig().containsOption(option)

    /**
     * These list-layout callbacks read the ListLayoutManager payload for child views and padding.
     */
    override fun getChildAt(i: Int): View = (payload as ListLayoutManager).childAt(i)

    override fun getParentStart(): Int = (payload as ListLayoutManager).topPadding()

    /**
     * The flag is cleared under the holder's lock so that threads checking busy under that lock
     * see the change.
     */
    override fun release() {
        val holder = payload as ExecutorHolder
        synchronized(holder.lock) { holder.busy = false }
    }

    override fun getSource(): Int = (payload as ContentInfo).source

    override fun retrieveOptionOrDefault(option: ConfigOption, defaultValue: Any?): Any? =
        MessageFormatter.retrieveOrDefault(this, option, defaultValue)

    /**
     * Fails before wrapping when no default binding is available.
     */
    override fun provide(): Any {
        val binding = DefaultBindings.standard
        Guards.requireNonNull(binding)
        return BoundProvider(payload as ContextProvider, binding)
    }

    /**
     * Adds the bottom decoration inset and margin; bottom 500, inset 4 and margin 8 give 512.
     */
    override fun getChildEnd(view: View): Int {
        val lp = view.layoutParams as ListLayoutParams
        return view.bottom + lp.decorInsets.bottom + lp.bottomMargin
    }

    override fun retrieveOptionWithPriority(option: ConfigOption, priority: OptionPriority): Any? =
        MessageFormatter.retrieveWithPriority(this, option, priority)

    /**
     * Writes the config into a parcel from the binder and sends it one-way with code 3. A
     * RemoteException is only logged, so the caller never learns of the failure.
     */
    override fun deliver(config: AdConfiguration) {
        try {
            val service = payload as AdServiceBinder
            val request = config.toParcel()
            val parcel = service.obtainData()
            ParcelHelper.writeParcelable(parcel, request)
            service.transactOneway(parcel, 3)
        } catch (e: RemoteException) {
            AdLog.error("", e)
        }
    }

    override fun getPriorities(option: ConfigOption): Set<*> = MessageFormatter.priorities(this, option)

    override fun getClip(): ClipData? = (payload as ContentInfo).clip

    /**
     * The callback binder goes into the parcel before the details, so the receiving side must read
     * them in that order; the completion source is signalled through that binder.
     */
    override fun execute(client: Any?, completion: Any?) {
        val serviceClient = client as ServiceClient
        val source = completion as CompletionSource
        val callback = TaskCallbackBinder(2, source)
        val proxy = serviceClient.getService() as ServiceProxy
        val details = payload as ItemDetails
        GmsPreconditions.checkNotNull(details)
        val parcel = proxy.obtainParcel()
        parcel.writeStrongBinder(callback)
        ParcelCodec.writeParcelable(parcel, details)
        proxy.transact(parcel, 3)
    }

    override fun findOptions(task: DispatchTask) { getConfig().findOptions(task) }

    /**
     * Stores the bundle under the AdMobAdapter class name. A true _emulatorLiveAds flag drops the
     * test device id added when the request was created.
     */
    fun addNetworkExtras(bundle: Bundle) {
        val request = payload as AdRequestData
        request.networkExtras.putBundle(AdMobAdapter::class.java.name, bundle)
        if (AdMobAdapter::class.java == AdMobAdapter::class.java && bundle.getBoolean("_emulatorLiveAds")) {
            request.testDevices.remove("B3EEABB8EE11C2BE770B684D95219ECB")
        }
    }

    /**
     * Returns null when the key is absent, which keeps "not configured" apart from false.
     */
    override fun sessionEnabled(): Boolean? = (payload as Bundle).run {
        if (containsKey("firebase_sessions_enabled")) getBoolean("firebase_sessions_enabled") else null
    }

    /**
     * An HttpError is rethrown as ApiError with a described message and the original as cause; any
     * other throwable, including cancellation, propagates unchanged.
     */
    suspend fun submit(path: String) {
        try {
            (payload as ApiService).submit(path)
        } catch (e: Throwable) {
            val httpError = e as? HttpError
            if (httpError != null) throw ApiError(ByteFormatter.describe(httpError), httpError) else throw e
        }
    }

    override fun retrieveOption(option: ConfigOption): Any? = MessageFormatter.retrieve(this, option)

    /**
     * A holder whose pre-layout position differs, such as (0,0) moving to (0,100), is animated as
     * a move. Otherwise its animation is reset, alpha is set to 0 and it is queued as a pending
     * addition. The runner is posted only when the animator reports work.
     */
    fun processAppeared(holder: ListViewHolder, preInfo: ItemBounds?, postInfo: ItemBounds) {
        val recycler = payload as RecyclerView
        holder.setRecyclable(false)
        val details = recycler.mItemAnimator as ListItemAnimator
        val changed = if (preInfo != null && (preInfo.left != postInfo.left || preInfo.top != postInfo.top)) {
            details.animateMove(holder, preInfo.left, preInfo.top, postInfo.left, postInfo.top)
        } else {
            details.resetAnimation(holder)
            holder.itemView.alpha = 0.0f
            details.pendingAdditions.add(holder)
            true
        }
        if (changed) recycler.postAnimationRunner()
    }

    fun processDisappeared(holder: ListViewHolder, preInfo: ItemBounds, postInfo: ItemBounds?) {
        val recycler = payload as RecyclerView
        // Unscrapping and registering the view as animating keeps it attached while it animates
        // out.
        recycler.mRecycler.unscrapView(holder)
        recycler.addAnimatingView(holder)
        holder.setRecyclable(false)
        val details = recycler.mItemAnimator as ListItemAnimator
        val startX = preInfo.left
        val startY = preInfo.top
        val child = holder.itemView
        // Without post-layout bounds, the child's current position is the target.
        val newX = postInfo?.left ?: child.left
        val newY = postInfo?.top ?: child.top
        // A removed holder is always queued as a removal, even if its position changed.
        val changeAlways = !holder.isRemoved() && (startX != newX || startY != newY)
        val changed = if (changeAlways) {
            child.layout(newX, newY, newX + child.width, newY + child.height)
            details.animateMove(holder, startX, startY, newX, newY)
        } else {
            details.resetAnimation(holder)
            details.pendingRemovals.add(holder)
            true
        }
        if (changed) recycler.postAnimationRunner()
    }

    override suspend fun updateSettings() {
    }

    /**
     * getAndSet takes and clears the pending value in one step, and refresh runs only when that
     * value differs from currentValue().
     */
    fun applyPendingValue() {
        val tracker = payload as ValueTracker
        synchronized(tracker.pendingValue) {
            val pending = tracker.pendingValue.getAndSet(null) as Int?
            if (pending != null && pending != tracker.currentValue()) tracker.refresh()
        }
    }

    /**
     * Returns null when no sampling rate is configured.
     */
    override fun samplingRate(): Double? = (payload as Bundle).run {
        if (containsKey("firebase_sessions_sampling_rate")) getDouble("firebase_sessions_sampling_rate") else null
    }

    /**
     * Maps errors the same way as submit.
     */
    suspend fun upload(body: RequestPayload): UploadResponse = try {
        (payload as ApiService).upload(body) as UploadResponse
    } catch (e: Throwable) {
        val httpError = e as? HttpError
        if (httpError != null) throw ApiError(ByteFormatter.describe(httpError), httpError) else throw e
    }

    /**
     * The payload must be a one-argument function; the handle is passed to it unchanged.
     */
    @Suppress("UNCHECKED_CAST")
    override fun transform(handle: StoreHandle): Any? = (payload as (Any?) -> Any?).invoke(handle)

    override fun onFailure(exception: Exception) { (payload as CountDownLatch).countDown() }

    override fun onSuccess(result: Any?) { (payload as CountDownLatch).countDown() }

    /**
     * The parent end is the layout height minus the bottom padding; a height of 1000 and padding
     * of 16 give 984.
     */
    override fun getParentEnd(): Int = (payload as ListLayoutManager).layoutHeight - (payload as ListLayoutManager).bottomPadding()

    /**
     * Returns false whenever an app id is set; otherwise it checks that the logger is initialized
     * and asks it about level 3.
     */
    fun shouldLogDebug(): Boolean {
        val service = payload as AnalyticsService
        if (!TextUtils.isEmpty(service.appId)) return false
        val log = service.logger
        AnalyticsService.checkInitialized(log)
        return log.isLoggable(3)
    }

    /**
     * Forwards the network response, including any error, to the listener unchanged.
     */
    override fun onComplete(url: String?, status: Int, error: IOException?, body: ByteArray?, headers: Map<*, *>?) {
        (payload as AnalyticsListener).handleResponse(url, status, error, body, headers)
    }

    /**
     * Only kind 10 gets a custom form; every other kind uses the default Object string.
     */
    override fun toString(): String = when (kind) {
        10 -> "ContentInfoCompat{$payload}"
        else -> super.toString()
    }

    override fun getConfig(): ConfigOptions = payload as ConfigOptions

    /**
     * Subtracts the top decoration inset and margin, so a child's bounds include its decoration
     * and margins.
     */
    override fun getChildStart(view: View): Int {
        val lp = view.layoutParams as ListLayoutParams
        return view.top - lp.decorInsets.top - lp.topMargin
    }
}
