/*
 * Bundles many small, unrelated helpers into one class whose two untyped slots, left and
 * secondary, hold the collaborators that a constructor chooses. Each method casts those slots to
 * the types it needs, so a method works only on an instance built with matching contents;
 * otherwise the cast throws ClassCastException. The roles include rectangle bounds, resource
 * lookups, SharedPreferences time windows, consent checks, location storage, fragment lifecycle
 * dispatch, loader dumping, billing parameter validation, pending-result failure, a flag cache and
 * Reed-Solomon encoding. A few methods change the slots after construction: setComplicationData
 * replaces secondary, and encode appends to the generator list in secondary.
 */
package app.host

import actionmode.ActionModeCallback
import actionmode.ActionModeSession
import analytics.AnalyticsEventReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.support.wearable.complications.ComplicationData
import android.text.Layout
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import api.ApiFailure
import appcompat.CompatDelegate
import appcompat.FadeListener
import callbacks.Callback
import capture.CaptureOutput
import checks.Checks
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.BasePendingResult
import com.google.android.gms.internal.measurement.B_2
import com.google.android.gms.internal.measurement.E_2
import com.google.android.gms.internal.measurement.F1_2
import com.google.android.gms.internal.measurement.H1_2
import com.google.android.gms.internal.measurement.I1_2
import com.google.android.gms.internal.measurement.J1_2
import com.google.android.gms.internal.measurement.K1_2
import com.google.android.gms.internal.measurement.R1_2
import com.google.android.gms.internal.measurement.U_2
import com.google.android.gms.internal.measurement.t2_2
import com.google.android.gms.internal.measurement.t_2
import common.FlowParams
import common.Scope
import concurrent.SettableResult
import configstore.ConfigRegistry
import consent.ConsentManager
import data.LocationDao
import debug.DebugNames
import executor.SerialTaskExecutor
import executor.TaskExecutor
import extras.CreationExtrasHolder
import files.FileStore
import fragments.Fragment
import fragments.FragmentCallbackHolder
import fragments.FragmentManager
import futures.Completer
import helpers.InlineHelpers
import java.io.File
import java.io.PrintWriter
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import loader.LoaderEntry
import loader.LoaderObserver
import loader.LoaderStore
import loading.DataLoader
import app.location4.SavedLocationData
import mapping.LocationMappers
import menu.MenuModel
import pager.FragmentPagerAdapter
import purchase.ProductParams
import reedsolomon.GaloisField
import reedsolomon.GaloisPolynomial
import reflection.ClassNames
import reporting.ReportController
import repository.LocationRepository
import sdk.SdkState
import serialization.JsonCodec
import solver.Variable
import state.OperationState
import subscription.UpdateParamsBuilder
import tasks.PendingTask
import tasks.ResultCallback
import tasks.ResultListener
import time.Timestamp
import viewcompat.InsetsHelper
import viewcompat.PropertyAnimator
import viewcompat.ViewCompatHelper
import viewmodel.ProviderCallback
import work.Event
import work.FailureState
import work.SuccessState
import workimpl.Processor
import workimpl.WorkSpecId
import workrunnables.StopWorkTask

/**
 * The interface overrides forward to whatever the slots hold: action-mode calls go to left as an
 * ActionModeCallback, onSuccess and onFailure complete left as a Completer, and h derives a child
 * of left as a Scope.
 */
class TypedHolder : Callback,
    B_2,
    Event,
    ResultListener,
    ActionModeCallback {
    /**
     * Set by every constructor and never changed. Only the single-Int constructor and toString
     * branch on it; every other method goes by what the slots hold.
     */
    val type: Int
    /**
     * Untyped, and reassigned only by constructors. Its meaning depends entirely on which
     * constructor built the instance.
     */
    var left: Any? = null
    /**
     * Untyped like left. setComplicationData overwrites it later, and encode grows the list it
     * holds when that list is the generator cache.
     */
    var secondary: Any? = null

    /**
     * Tag 13 gives an empty Rect for copyBoundsFrom, setRight and setBottom. Tag 17 gives two
     * counters. Tag 21 gives two synchronized WeakHashMaps, the shape failPendingResults reads;
     * their keys are held weakly, so collected keys drop out. Every other tag sets up the
     * dispatchEvent pair and reports INITIAL_STATE at once.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            13 -> {
                left = Rect()
            }
            17 -> {
                left = AtomicInteger()
                secondary = AtomicInteger()
            }
            21 -> {
                left = Collections.synchronizedMap(WeakHashMap<Any, Any>())
                secondary = Collections.synchronizedMap(WeakHashMap<Any, Any>())
            }
            else -> {
                left = androidx.lifecycle.G_2()
                secondary = SettableResult()
                // Must stay after both assignments, because dispatchEvent casts left and secondary
                // and would fail on null.
                dispatchEvent(Event.INITIAL_STATE)
            }
        }
    }

    /**
     * left stays null, so only methods that read secondary alone can be used on such an instance.
     */
    constructor(type: Int, secondary: Any?) {
        this.type = type
        this.secondary = secondary
    }

    /**
     * The flag is not read, and both slots stay null.
     */
    constructor(type: Int, flag: Boolean) {
        this.type = type
    }

    /**
     * Seeds the generator cache with the constant polynomial 1, so generators[d] always holds the
     * degree-d generator. encode appends higher degrees only when it first needs them.
     */
    constructor(field: GaloisField) {
        type = 1
        left = field
        val generators = ArrayList<GaloisPolynomial>()
        secondary = generators
        generators.add(GaloisPolynomial(field, intArrayOf(1)))
    }

    /**
     * Stores the Resources and the package name that owns the given resource id; getStringByName
     * resolves names against that package.
     */
    constructor(context: Context) {
        type = 25
        Checks.requireNonNull(context)
        val resources = context.resources
        left = resources
        secondary = resources.getResourcePackageName(2132017438)
    }

    /**
     * Obtains the LoaderStore through a ProviderCallback keyed by the fixed default-key prefix
     * plus the canonical class name. Local and anonymous classes have no canonical name, so the
     * lookup is refused with IllegalArgumentException before any store access.
     */
    constructor(owner: androidx.lifecycle.v_2, store: androidx.lifecycle.j0_2) {
        type = 29
        left = owner
        val factory: androidx.lifecycle.Z_2 = LoaderStore.FACTORY
        val extras = CreationExtrasHolder.EMPTY
        val provider = ProviderCallback(store, factory, extras)
        val modelClass = LoaderStore::class
        val name = ClassNames.canonicalName(modelClass)
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        secondary = provider.get(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:" + name) as LoaderStore
    }

    /**
     * isReadyToServe reads the consent status from this manager, but only when the settings
     * require consent.
     */
    constructor(consentManager: ConsentManager) {
        type = 8
        left = consentManager
    }

    /**
     * Keeps the processor in left for the StopWorkTask that enqueueWorkSpec builds.
     */
    constructor(processor: Processor, workTaskExecutor: TaskExecutor) {
        type = 10
        left = processor
        secondary = workTaskExecutor
    }

    /**
     * Generic form with the argument order left, type, secondary.
     */
    constructor(left: Any?, type: Int, secondary: Any?) {
        this.type = type
        this.left = left
        this.secondary = secondary
    }

    /**
     * The argument order differs from the three-argument form, and the flag is ignored.
     */
    constructor(secondary: Any?, left: Any?, type: Int, flag: Boolean) {
        this.type = type
        this.secondary = secondary
        this.left = left
    }

    /**
     * The prefix namespaces every preference key built by buildTimeKeys. The preferences come from
     * SdkState when the instance is constructed.
     */
    constructor(prefix: String) {
        type = 3
        left = prefix
        secondary = SdkState.preferences()
    }

    /**
     * The copy-on-write list lets dispatchOnFragmentViewCreated remove a holder while another loop
     * is iterating, because each iteration walks a snapshot.
     */
    constructor(fragmentManager: FragmentManager) {
        type = 18
        left = fragmentManager
        secondary = CopyOnWriteArrayList<FragmentCallbackHolder>()
    }

    /**
     * left holds the prefix array, and secondary starts as an empty list.
     */
    constructor(prefixes: Array<String>) {
        type = 23
        left = prefixes
        secondary = ArrayList<Any>()
        HashMap<Any, Any>()
    }

    /**
     * Needs a Rect in left (tag 13). The caller's rect receives a copy of the values, and the
     * stored Rect is not shared.
     */
    fun copyBoundsFrom(bounds: Rect) {
        bounds.set(left as Rect)
    }

    /**
     * The cast only asserts that left is a LocationRepository. The answer depends solely on the
     * global config, and requireNotNull throws IllegalArgumentException when no config has been
     * registered.
     */
    fun isConfigured(): Boolean {
        left as LocationRepository
        val config = requireNotNull(ConfigRegistry.config)
        return config.activeProfile() != null
    }

    /**
     * This and the other clearBounds variants empty the caller's rect and never touch the stored
     * slots.
     */
    fun clearBoundsOne(bounds: Rect) {
        bounds.setEmpty()
    }

    fun clearBoundsTwo(bounds: Rect) {
        bounds.setEmpty()
    }

    /**
     * The alignment and gravity getters return fixed centring values and read no instance state.
     */
    fun getDefaultAlignmentOne() = Layout.Alignment.ALIGN_CENTER

    fun clearBoundsThree(bounds: Rect) {
        bounds.setEmpty()
    }

    fun getDefaultGravityOne() = Gravity.CENTER

    fun getDefaultAlignmentTwo() = Layout.Alignment.ALIGN_CENTER

    fun clearBoundsFour(bounds: Rect) {
        bounds.setEmpty()
    }

    fun getDefaultGravityTwo() = Gravity.CENTER

    fun clearBoundsFive(bounds: Rect) {
        bounds.setEmpty()
    }

    fun getDefaultAlignmentThree() = Layout.Alignment.ALIGN_CENTER

    fun clearBoundsSix(bounds: Rect) {
        bounds.setEmpty()
    }

    fun getDefaultGravityThree() = Gravity.CENTER

    fun getDefaultAlignmentFour() = Layout.Alignment.ALIGN_CENTER

    fun clearBoundsSeven(bounds: Rect) {
        bounds.setEmpty()
    }

    fun getDefaultGravityFour() = Gravity.CENTER

    fun clearBoundsEight(bounds: Rect) {
        bounds.setEmpty()
    }

    /**
     * getIdentifier returns 0 for an unknown name or type. That case returns null rather than
     * letting getString throw Resources.NotFoundException.
     */
    fun getStringByName(resourceName: String): String? {
        val packageName = secondary as String
        val resources = left as Resources
        val resourceId = resources.getIdentifier(
            resourceName,
            "string",
            packageName
        )

        if (resourceId == 0) {
            return null
        }

        return resources.getString(resourceId)
    }

    /**
     * All four checks must pass. The && chain short-circuits, so left is cast to ConsentManager
     * only when consent is required, and an instance without a ConsentManager still works when it
     * is not.
     */
    fun isReadyToServe(): Boolean {
        return SdkState.current().isEnabled() &&
                SdkState.isInitialized() &&
                !SdkState.current().cache.isExpired(null) &&
                (!SdkState.current().settings.requiresConsent || (left as ConsentManager).state.status.isGranted())
    }

    // Keeps only the stored entries that are still known, then deletes the photo files of the given locations.
    suspend fun cleanupWorkSpecs(workSpecs: List<SavedLocationData>) {
        // The union of entry ids and stored keys goes into a set, so an id reported by both
        // sources is kept once. retainOnly then drops every DAO record outside this set.
        val keys = buildSet {
            addAll((left as LocationRepository).loadEntries(null).map { it.id })
            addAll((left as LocationRepository).loadKeys(null))
        }
        ((left as LocationRepository).dao as LocationDao).retainOnly(keys)

        // Each location contributes up to two file names, one for the clear photo and one for the
        // photo. Missing names are dropped, so two locations with one missing name each give two
        // paths.
        val paths = workSpecs
            .flatMap { listOf(it.clearPhotoPath.name, it.photoPath.name) }
            .filterNotNull()
        for (path in paths) {
            // runCatching absorbs each failed deletion, so one missing or locked file does not
            // stop the rest from being deleted.
            runCatching {
                (((left as LocationRepository).dao as LocationDao).fileStore as FileStore).deleteFile(path)
            }
        }
    }

    /**
     * The window is the inclusive range between the start and end written by saveTimeWindow. If
     * either key is missing or holds a value that is not positive, the result is false. For
     * example, a start of 1000 and an end of 1500 give true at 1200 and false at 1600.
     */
    fun isWithinTimeWindow(value: String): Boolean {
        val (startKey, endKey) = buildTimeKeys(value)
        val sharedPrefs = secondary as SharedPreferences
        val start = readStoredTime(sharedPrefs, startKey)
        var timeRange: ClosedRange<Timestamp>? = null
        if (start != null) {
            val end = readStoredTime(sharedPrefs, endKey)
            if (end != null) {
                timeRange = start..end
            }
        }

        // A missing range counts as outside the window; otherwise the current instant is tested
        // against both ends inclusively.
        return when {
            timeRange == null -> false
            else -> Timestamp(InlineHelpers.nowInstant("instant(...)")).let {
                it in timeRange
            }
        }
    }

    /**
     * Passes every state to left first, then settles the SettableResult. A SuccessState completes
     * it with the event, a FailureState completes it with the event's error, and any other state
     * leaves it pending.
     */
    fun dispatchEvent(event: OperationState) {
        (left as androidx.lifecycle.G_2).k(event)
        (secondary as SettableResult).apply {
            when (event) {
                is SuccessState -> {
                    set(event)
                }
                is FailureState -> {
                    setException(event.error)
                }
            }
        }
    }

    /**
     * Logs the raw message only when verbose logging is enabled for the tag. A message without a
     * name is dropped, and a missing params bundle becomes an empty one. Origin "clx" routes the
     * event to left and every other origin to secondary; a null receiver silently ignores the
     * event.
     */
    fun onAnalyticsMessage(messageType: Int, params: Bundle) {
        val message = "Analytics listener received message. ID: $messageType, Extras: $params"
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", message, null)
        }
        val eventName = params.getString("name") ?: return
        val bundle = params.getBundle("params") ?: Bundle()
        val origin = bundle.getString("_o")
        val handler = when {
            "clx" == origin -> left
            else -> secondary
        } as AnalyticsEventReceiver?

        handler?.onEvent(eventName, bundle)
    }

    /**
     * Collects the ids into a set, so duplicate locations lead to a single delete request per id.
     */
    suspend fun removeWorkSpecs(workSpecs: List<SavedLocationData>) {
        val ids = workSpecs.map { it.id }.toSet()
        ((left as LocationRepository).dao as LocationDao).deleteByIds(ids)
    }

    /**
     * Forwards to the wrapped callback in left and returns its result unchanged.
     */
    override fun onCreateActionMode(mode: ActionModeSession, menu: MenuModel): Boolean =
        (left as ActionModeCallback).onCreateActionMode(mode, menu)

    /**
     * Replaces whatever secondary held before, so on an instance built for another role this
     * discards that role's collaborator.
     */
    fun setComplicationData(complicationData: ComplicationData?) {
        secondary = complicationData
    }

    /**
     * Forwards the click to the wrapped callback and returns whether it handled it.
     */
    override fun onActionItemClicked(mode: ActionModeSession, item: MenuItem): Boolean =
        (left as ActionModeCallback).onActionItemClicked(mode, item)

    /**
     * Needs a Rect in left; only the bottom edge changes.
     */
    fun setBottom(bottom: Int) {
        (left as Rect).bottom = bottom
    }

    /**
     * The wrapped callback is told first. Then any scheduled popup show is cancelled, and the mode
     * view fades to transparent with a fresh animator that replaces and cancels any running one.
     * Finally the delegate's mode is cleared, insets are re-requested on the sub-decor, and the
     * back callback is updated.
     */
    override fun onDestroyActionMode(mode: ActionModeSession) {
        (left as ActionModeCallback).onDestroyActionMode(mode)
        val delegate = secondary as CompatDelegate
        if (delegate.actionModePopup != null) {
            delegate.window.decorView.removeCallbacks(delegate.showActionModePopup)
        }
        val modeView = delegate.actionModeView
        if (modeView != null) {
            delegate.fadeAnimator?.cancel()
            val animator: PropertyAnimator = ViewCompatHelper.animate(modeView)
            animator.alpha(0.0f)
            delegate.fadeAnimator = animator
            animator.setListener(FadeListener(2, this))
        }
        delegate.actionMode = null
        val viewGroup: ViewGroup = delegate.subDecor
        val animators = ViewCompatHelper.animators
        InsetsHelper.requestApplyInsets(viewGroup)
        delegate.updateBackCallback()
    }

    /**
     * Stores the four values in the card's h0 rect and passes each side, summed with the matching
     * side of g0, to CardView.a. For example, a left of 4 with g0.left of 2 passes 6.
     */
    fun setPaddingRect(left: Int, top: Int, right: Int, bottom: Int) {
        val cardView = secondary as CardView
        cardView.h0.set(left, top, right, bottom)
        val shadowPadding = cardView.g0

        CardView.a(
            cardView,
            left + shadowPadding.left,
            top + shadowPadding.top,
            right + shadowPadding.right,
            bottom + shadowPadding.bottom
        )
    }

    /**
     * Requests insets on the delegate's sub-decor before asking the wrapped callback. The
     * callback's answer becomes the result.
     */
    override fun onPrepareActionMode(mode: ActionModeSession, menu: Menu): Boolean =
        (secondary as CompatDelegate).subDecor.run {
            val animators = ViewCompatHelper.animators
            InsetsHelper.requestApplyInsets(this)
            (left as ActionModeCallback).onPrepareActionMode(mode, menu)
        }

    /**
     * Needs a Rect in left; only the right edge changes.
     */
    fun setRight(right: Int) {
        (left as Rect).right = right
    }

    /**
     * A null or empty product list fails the require with IllegalArgumentException. Every entry
     * must be non-null. Each entry after the first must share the first entry's product type
     * unless its own type is "play_pass_subs"; for example, a subscription followed by a
     * play_pass_subs entry passes, but a second product of another type fails.
     */
    fun buildBillingFlowParams(): FlowParams {
        val hasProducts = !(left as ArrayList<*>?).isNullOrEmpty()
        require(hasProducts) { "Details of the products must be provided." }

        val detailsParamsList = left as ArrayList<ProductParams?>
        val firstDetailsParam = detailsParamsList[0]

        for (i in 0 until detailsParamsList.size) {
            val detailsParams = detailsParamsList[i]
                ?: throw IllegalArgumentException("ProductDetailsParams cannot be null.")
            if (i != 0) {
                val details = detailsParams.details
                if (details.productType != firstDetailsParam!!.details.productType
                    && details.productType != "play_pass_subs"
                ) {
                    throw IllegalArgumentException("All products should have same ProductType.")
                }
            }
        }

        // The package-name check is skipped whenever the first product or the entry is
        // "play_pass_subs". Otherwise every entry's packageName string must equal the first
        // product's.
        val productDetails = firstDetailsParam!!.details
        val packageName = productDetails.json.optString("packageName")
        (left as ArrayList<ProductParams>).forEach { detailsParams ->
            when {
                productDetails.productType != "play_pass_subs"
                        && detailsParams.details.productType != "play_pass_subs"
                        && packageName != detailsParams.details.json.optString("packageName") -> {
                    throw IllegalArgumentException("All products must have the same package name.")
                }
            }
        }

        // packageNameSet is true only when the first product carries a non-empty packageName. The
        // update parameters come from the builder in secondary, and the remaining account, profile
        // and sku fields are reset to empty values.
        val billingFlowParams = FlowParams(2)
        billingFlowParams.packageNameSet = hasProducts &&
                !(left as ArrayList<ProductParams>)[0].details.json.optString("packageName").isEmpty()
        billingFlowParams.accountId = null
        billingFlowParams.profileId = null
        billingFlowParams.updateParams =
            (secondary as UpdateParamsBuilder).build()
        billingFlowParams.skuDetails = ArrayList<Any>()
        billingFlowParams.offerPersonalized = false
        val productDetailsList = left as ArrayList<*>?
        billingFlowParams.productParams = if (productDetailsList != null) {
            com.google.android.gms.internal.play_billing.e_2.p(productDetailsList)
        } else {
            val emptyHolder = com.google.android.gms.internal.play_billing.e_2.Y
            com.google.android.gms.internal.play_billing.h_2.f0
        }
        return billingFlowParams
    }

    /**
     * Submits a StopWorkTask for the given id and delay to the serial executor in secondary, with
     * the task's flag fixed to false. The processor in left is passed to the task.
     */
    fun enqueueWorkSpec(workSpecId: WorkSpecId, delay: Int) {
        val stopTask = StopWorkTask(
            left as Processor,
            workSpecId,
            false,
            delay
        )

        (secondary as SerialTaskExecutor).execute(stopTask)
    }

    /**
     * For example, prefix "promo" and value "x" give "promo_startTime_x" and "promo_endTime_x".
     */
    fun buildTimeKeys(value: String): Pair<String, String> {
        val prefix = left as String
        return Pair(
            prefix + "_startTime_" + value,
            "${prefix}_endTime_$value"
        )
    }

    /**
     * The start is the current instant, and the end is a second reading of the clock plus
     * windowDuration. commit writes both keys synchronously on the calling thread, and its boolean
     * result is not checked.
     */
    fun saveTimeWindow(windowDuration: Long, value: String) {
        val (startKey, endKey) = buildTimeKeys(value)
        val editor = (secondary as SharedPreferences).edit()
        editor.putLong(startKey, Timestamp(InlineHelpers.nowInstant("instant(...)")).toEpochMillis())
        editor.putLong(
            endKey,
            Timestamp(InlineHelpers.nowInstant("instant(...)")).plus(windowDuration).toEpochMillis()
        )
        editor.commit()
    }

    /**
     * Converts every item with the JsonCodec in secondary first, then saves all of them in one
     * save call on the repository in left.
     */
    suspend fun persistWorkInfo(workSpecInfos: List<SavedLocationData>) {
        val storedItems = workSpecInfos.map { workSpecInfo ->
            LocationMappers.toStored(workSpecInfo, secondary as JsonCodec)
        }
        (left as LocationRepository).save(storedItems, null)
    }

    /**
     * Needs a Rect in left. The order is right edge, bottom edge, then secondary is replaced by
     * the data.
     */
    fun setComplicationLayout(
        right: Int,
        bottom: Int,
        complicationData: ComplicationData?
    ) {
        setRight(right)
        setBottom(bottom)
        setComplicationData(complicationData)
    }

    /**
     * Each call creates a new child of the Scope in left and binds the name held in secondary to
     * the given data, so sibling calls do not share bindings.
     */
    override fun h(data: com.google.android.gms.internal.measurement.o_2?): Scope {
        val scope = (left as Scope).createChild()
        scope.assign(secondary as String, data)
        return scope
    }

    /**
     * The size limit is strict, so a file exactly maxFileSize long is rejected. File.length()
     * returns 0 for a missing file, so a missing file passes the check and reaches importFile.
     */
    suspend fun uploadLargeFile(file: File): Any? {
        val repository = left as LocationRepository
        require(file.length() < repository.maxFileSize) { "File with size ${file.length()} is too big" }
        return (repository.dao as LocationDao).importFile(file)
    }

    /**
     * Every dispatch method in this class follows the same order. The parent manager's dispatcher
     * runs first with onlyRecursive set to true, so ancestors reach only holders registered as
     * recursive. Then the holders in this list are visited, skipping non-recursive ones when
     * onlyRecursive is set.
     */
    fun dispatchOnFragmentPreAttached(fragment: Fragment, onlyRecursive: Boolean) {
        val parent = (left as FragmentManager).parent
        if (parent != null) {
            parent.childManager().callbacksDispatcher.dispatchOnFragmentPreAttached(fragment, true)
        }
        for (holder in secondary as CopyOnWriteArrayList<FragmentCallbackHolder>) {
            if (onlyRecursive && !holder.recursive) {
                continue
            }
            holder.callback.javaClass
        }
    }

    /**
     * Both maps are copied while their own locks are held, then the copies are walked without any
     * lock. Code run from U or fail can therefore change the maps without a
     * ConcurrentModificationException. The Boolean values act as a filter: when all is false, only
     * entries whose value is true are failed.
     */
    fun failPendingResults(all: Boolean, status: Status) {
        val pendingResults = synchronized(left as Map<*, *>) {
            HashMap<Any?, Any?>(left as Map<*, *>)
        }

        val resultCallbacks = synchronized(secondary as Map<*, *>) {
            HashMap<Any?, Any?>(secondary as Map<*, *>)
        }

        for (entry in pendingResults.entries) {
            if (!all && !(entry.value as Boolean)) {
                continue
            }
            (entry.key as BasePendingResult<*>).U(status)
        }

        // Each selected result callback fails with an ApiFailure that wraps the same status given
        // to the pending results.
        for (entry in resultCallbacks.entries) {
            if (!all && !(entry.value as Boolean)) {
                continue
            }
            (entry.key as ResultCallback<*>).fail(ApiFailure(status))
        }
    }

    /**
     * Same parent-first, recursive-filtered order as dispatchOnFragmentPreAttached.
     */
    fun dispatchOnFragmentAttached(fragment: Fragment, onlyRecursive: Boolean) {
        val fragmentManager = left as FragmentManager
        val context = fragmentManager.host.context
        val parent = fragmentManager.parent
        if (parent != null) {
            parent.childManager().callbacksDispatcher.dispatchOnFragmentAttached(fragment, true)
        }
        for (holder in secondary as CopyOnWriteArrayList<FragmentCallbackHolder>) {
            if (onlyRecursive && !holder.recursive) {
                continue
            }
            holder.callback.javaClass
        }
    }

    /**
     * U_2.f(scope) runs before the value is examined. An r value looks up its name in the map in
     * left and, when that name has no entry, falls back to the function in secondary; the chosen
     * function's b is called with the name, the scope and the value's list. Any other value is
     * returned as it is.
     */
    fun resolveValue(
        scope: Scope,
        value: com.google.android.gms.internal.measurement.o_2
    ): com.google.android.gms.internal.measurement.o_2 {
        U_2.f(scope)

        return when (value) {
            is com.google.android.gms.internal.measurement.r -> {
                val list = value.Y
                val functions = left as HashMap<*, *>
                val name = value.X
                when {
                    functions.containsKey(name) -> functions[name] as t_2
                    else -> secondary as t_2
                }.b(name, scope, list)
            }
            else -> {
                value
            }
        }
    }

    /**
     * Same parent-first, recursive-filtered order as dispatchOnFragmentPreAttached.
     */
    fun dispatchOnFragmentPreCreated(fragment: Fragment, onlyRecursive: Boolean) {
        val parent = (left as FragmentManager).parent
        if (parent != null) {
            parent.childManager().callbacksDispatcher.dispatchOnFragmentPreCreated(fragment, true)
        }
        for (holder in secondary as CopyOnWriteArrayList<FragmentCallbackHolder>) {
            if (onlyRecursive && !holder.recursive) {
                continue
            }
            holder.callback.javaClass
        }
    }

    // Looks the key up in the cached Gservices values, loading the prefixed values or the single value when missing.
    fun readGservicesFlag(): Any? {
        // The shared cache is static, so every instance sees the same entries. A missing
        // ContentResolver throws before the cache is touched.
        val supplier = left as R1_2
        val key = secondary as String
        val contentResolver: ContentResolver? = (supplier.Y as Context).contentResolver
        val cache: I1_2 = F1_2.a
        if (contentResolver == null) {
            throw IllegalStateException("ContentResolver needed with GservicesDelegateSupplier.init()")
        }
        var version: Any? = null
        var result: String? = null
        synchronized(cache) {
            // The first call creates the map, installs a fresh version token and registers a
            // content observer. Later calls that find flag a set clear every map and issue a new
            // token, which also forces the prefix bulk load to run again.
            if (cache.b == null) {
                cache.a.set(false)
                cache.b = HashMap(16, 1.0f)
                cache.g = Any()
                contentResolver.registerContentObserver(H1_2.a, true, J1_2(0, cache))
            } else if (cache.a.getAndSet(false)) {
                cache.b.clear()
                cache.c.clear()
                cache.d.clear()
                cache.e.clear()
                cache.f.clear()
                cache.g = Any()
                cache.h = false
            }
            // The version token is captured under the lock. The unlocked single-key query below
            // writes its answer back only if no invalidation has replaced the token in the
            // meantime.
            version = cache.g
            result = null
            // A cached key returns at once, even when the cached value is null, so a known-missing
            // key is not queried again until the cache is cleared.
            if (cache.b.containsKey(key)) {
                val value = cache.b[key] as String?
                if (value != null) {
                    result = value
                }
                return result
            }
            val prefixes = cache.i
            // A key under a registered prefix never falls through to the single-key query. Its
            // answer comes only from the bulk load, or null if the load did not produce it.
            for (prefix in prefixes) {
                if (key.startsWith(prefix)) {
                    if (!cache.h) {
                        val allPrefixes = cache.i
                        run loading@{
                            val map = try {
                                // If the bulk query throws K1_2, the load block exits before h is
                                // set, so the next call for a prefixed key retries it.
                                t2_2.f(contentResolver, allPrefixes, t2_2(2))
                            } catch (e: K1_2) {
                                return@loading
                            }
                            // Removing from keySet removes those entries from the map, so keys
                            // already held in maps c, d, e or f are not copied into b.
                            if (!map.isEmpty()) {
                                val keys = map.keys
                                keys.removeAll(cache.c.keys)
                                keys.removeAll(cache.d.keys)
                                keys.removeAll(cache.e.keys)
                                keys.removeAll(cache.f.keys)
                            }
                            if (!map.isEmpty()) {
                                if (cache.b.isEmpty()) {
                                    cache.b = map
                                } else {
                                    cache.b.putAll(map)
                                }
                            }
                            // Marks the bulk load as done even when the query returned nothing, so
                            // an empty prefix space is not queried again on every call.
                            cache.h = true
                        }
                        if (cache.b.containsKey(key)) {
                            val value = cache.b[key] as String?
                            if (value != null) {
                                result = value
                            }
                        }
                    }
                    return result
                }
            }
        }
        var value: String?
        try {
            // This query runs outside the lock. A K1_2 failure returns null without caching
            // anything.
            value = t2_2.e(contentResolver, key)
        } catch (e: K1_2) {
            return result
        }
        if (value != null && value.equals(null)) {
            value = null
        }
        synchronized(cache) {
            // The write is skipped if the token changed, which keeps a value read before an
            // invalidation out of the freshly cleared map. Null answers are cached as well.
            if (version === cache.g) {
                cache.b.put(key, value)
            }
        }
        if (value != null) {
            result = value
        }
        return result
    }

    /**
     * The result is cast to a nullable Boolean, and TaskRunnable(this, 3, flag) is submitted to
     * the report controller's background worker. The returned task tracks that submission.
     */
    override fun toBooleanResult(result: Any?): PendingTask {
        val flag = result as Boolean?
        return (secondary as ReportController).backgroundWorker.submit(TaskRunnable(this, 3, flag))
    }

    /**
     * Each name in value.a is registered under its string form. A name registered earlier is
     * overwritten, so the last registration wins.
     */
    fun registerFunctions(value: t_2) {
        for (name in value.a as ArrayList<E_2>) {
            (left as HashMap<String, t_2>).put(name.toString(), value)
        }
    }

    /**
     * Completes the Completer in left exceptionally with the given error.
     */
    override fun onFailure(e: Throwable) {
        (left as Completer).setException(e)
    }

    /**
     * Same parent-first, recursive-filtered order as dispatchOnFragmentPreAttached.
     */
    fun dispatchOnFragmentCreated(fragment: Fragment, onlyRecursive: Boolean) {
        val parent = (left as FragmentManager).parent
        if (parent != null) {
            parent.childManager().callbacksDispatcher.dispatchOnFragmentCreated(fragment, true)
        }
        for (holder in secondary as CopyOnWriteArrayList<FragmentCallbackHolder>) {
            if (onlyRecursive && !holder.recursive) {
                continue
            }
            holder.callback.javaClass
        }
    }

    /**
     * Same parent-first, recursive-filtered order as dispatchOnFragmentPreAttached.
     */
    fun dispatchOnFragmentDestroyed(fragment: Fragment, onlyRecursive: Boolean) {
        val parent = (left as FragmentManager).parent
        if (parent != null) {
            parent.childManager().callbacksDispatcher.dispatchOnFragmentDestroyed(fragment, true)
        }
        for (holder in secondary as CopyOnWriteArrayList<FragmentCallbackHolder>) {
            if (onlyRecursive && !holder.recursive) {
                continue
            }
            holder.callback.javaClass
        }
    }

    /**
     * Completes the Completer in left with the CaptureOutput held in secondary; the result
     * argument is not read.
     */
    override fun onSuccess(result: Any?) {
        (left as Completer).set(secondary as CaptureOutput?)
    }

    /**
     * Same parent-first, recursive-filtered order as dispatchOnFragmentPreAttached.
     */
    fun dispatchOnFragmentDetached(fragment: Fragment, onlyRecursive: Boolean) {
        val parent = (left as FragmentManager).parent
        if (parent != null) {
            parent.childManager().callbacksDispatcher.dispatchOnFragmentDetached(fragment, true)
        }
        for (holder in secondary as CopyOnWriteArrayList<FragmentCallbackHolder>) {
            if (onlyRecursive && !holder.recursive) {
                continue
            }
            holder.callback.javaClass
        }
    }

    /**
     * Same parent-first, recursive-filtered order as dispatchOnFragmentPreAttached.
     */
    fun dispatchOnFragmentActivityCreated(fragment: Fragment, onlyRecursive: Boolean) {
        val fragmentManager = left as FragmentManager
        val context = fragmentManager.host.context
        val parent = fragmentManager.parent
        if (parent != null) {
            parent.childManager().callbacksDispatcher.dispatchOnFragmentActivityCreated(fragment, true)
        }
        for (holder in secondary as CopyOnWriteArrayList<FragmentCallbackHolder>) {
            if (onlyRecursive && !holder.recursive) {
                continue
            }
            holder.callback.javaClass
        }
    }

    /**
     * Same parent-first, recursive-filtered order as dispatchOnFragmentPreAttached.
     */
    fun dispatchOnFragmentPaused(fragment: Fragment, onlyRecursive: Boolean) {
        val parent = (left as FragmentManager).parent
        if (parent != null) {
            parent.childManager().callbacksDispatcher.dispatchOnFragmentPaused(fragment, true)
        }
        for (holder in secondary as CopyOnWriteArrayList<FragmentCallbackHolder>) {
            if (onlyRecursive && !holder.recursive) {
                continue
            }
            holder.callback.javaClass
        }
    }

    /**
     * Same parent-first, recursive-filtered order as dispatchOnFragmentPreAttached.
     */
    fun dispatchOnFragmentResumed(fragment: Fragment, onlyRecursive: Boolean) {
        val parent = (left as FragmentManager).parent
        if (parent != null) {
            parent.childManager().callbacksDispatcher.dispatchOnFragmentResumed(fragment, true)
        }
        for (holder in secondary as CopyOnWriteArrayList<FragmentCallbackHolder>) {
            if (onlyRecursive && !holder.recursive) {
                continue
            }
            holder.callback.javaClass
        }
    }

    /**
     * Same order as the other dispatchers; outState is passed unchanged to the parent's
     * dispatcher.
     */
    fun dispatchOnFragmentSaveInstanceState(fragment: Fragment, outState: Bundle, onlyRecursive: Boolean) {
        val parent = (left as FragmentManager).parent
        if (parent != null) {
            parent.childManager().callbacksDispatcher.dispatchOnFragmentSaveInstanceState(fragment, outState, true)
        }
        for (holder in secondary as CopyOnWriteArrayList<FragmentCallbackHolder>) {
            if (onlyRecursive && !holder.recursive) {
                continue
            }
            holder.callback.javaClass
        }
    }

    /**
     * Tag 14 lists the nine strengths, each followed by a space, then appends the variable itself;
     * a null variable gives "[ ] null". Tag 29 prints the identity hash in hex and the owner's
     * class tag, for example "LoaderManager{1a2b in ...}}". Any other tag uses Any.toString.
     */
    override fun toString(): String {
        when (type) {
            14 -> {
                val variable = left as Variable?
                var text = "[ "
                if (variable != null) {
                    for (i in 0 until 9) {
                        text = android.support.v4.media.session.a_2.p(text)
                            .append((left as Variable).strengths[i])
                            .append(" ")
                            .toString()
                    }
                }
                return text + "] " + (left as Variable?)
            }
            29 -> {
                val builder = StringBuilder(128)
                builder.append("LoaderManager{")
                builder.append(Integer.toHexString(System.identityHashCode(this)))
                builder.append(" in ")
                DebugNames.appendClassTag(left as androidx.lifecycle.v_2, builder)
                return builder.append("}}").toString()
            }
            else -> return super.toString()
        }
    }

    /**
     * Same parent-first, recursive-filtered order as dispatchOnFragmentPreAttached.
     */
    fun dispatchOnFragmentStarted(fragment: Fragment, onlyRecursive: Boolean) {
        val parent = (left as FragmentManager).parent
        if (parent != null) {
            parent.childManager().callbacksDispatcher.dispatchOnFragmentStarted(fragment, true)
        }
        for (holder in secondary as CopyOnWriteArrayList<FragmentCallbackHolder>) {
            if (onlyRecursive && !holder.recursive) {
                continue
            }
            holder.callback.javaClass
        }
    }

    /**
     * Same parent-first, recursive-filtered order as dispatchOnFragmentPreAttached.
     */
    fun dispatchOnFragmentStopped(fragment: Fragment, onlyRecursive: Boolean) {
        val parent = (left as FragmentManager).parent
        if (parent != null) {
            parent.childManager().callbacksDispatcher.dispatchOnFragmentStopped(fragment, true)
        }
        for (holder in secondary as CopyOnWriteArrayList<FragmentCallbackHolder>) {
            if (onlyRecursive && !holder.recursive) {
                continue
            }
            holder.callback.javaClass
        }
    }

    /**
     * The parent-first order matches the other dispatchers. A holder whose callback targets this
     * very fragment is also removed from the manager's dispatcher list, and the new view is placed
     * in the callback's container.
     */
    fun dispatchOnFragmentViewCreated(fragment: Fragment, view: View, onlyRecursive: Boolean) {
        val parent = (left as FragmentManager).parent
        if (parent != null) {
            parent.childManager().callbacksDispatcher.dispatchOnFragmentViewCreated(fragment, view, true)
        }
        for (holder in secondary as CopyOnWriteArrayList<FragmentCallbackHolder>) {
            if (onlyRecursive && !holder.recursive) {
                continue
            }
            val callback = holder.callback
            val fragmentManager = left as FragmentManager
            if (fragment === callback.fragment as Fragment?) {
                // The callback has done its work once the view exists: unregister it and attach the view.
                val dispatcher = fragmentManager.callbacksDispatcher
                // The scan holds the list's lock and stops at the first match, so only one holder
                // for the callback is removed. The outer loop keeps walking its own snapshot and
                // is not disturbed.
                synchronized(dispatcher.secondary as CopyOnWriteArrayList<*>) {
                    val size = (dispatcher.secondary as CopyOnWriteArrayList<*>).size
                    for (i in 0 until size) {
                        if (((dispatcher.secondary as CopyOnWriteArrayList<*>)[i] as FragmentCallbackHolder).callback === callback) {
                            (dispatcher.secondary as CopyOnWriteArrayList<*>).removeAt(i)
                            break
                        }
                    }
                }
                val adapter = callback.adapter as FragmentPagerAdapter
                val container = callback.container as FrameLayout
                FragmentPagerAdapter.addViewToContainer(view, container)
            }
        }
    }

    /**
     * Same parent-first, recursive-filtered order as dispatchOnFragmentPreAttached.
     */
    fun dispatchOnFragmentViewDestroyed(fragment: Fragment, onlyRecursive: Boolean) {
        val parent = (left as FragmentManager).parent
        if (parent != null) {
            parent.childManager().callbacksDispatcher.dispatchOnFragmentViewDestroyed(fragment, true)
        }
        for (holder in secondary as CopyOnWriteArrayList<FragmentCallbackHolder>) {
            if (onlyRecursive && !holder.recursive) {
                continue
            }
            holder.callback.javaClass
        }
    }

    /**
     * Prints nothing when the store has no loaders. Otherwise each entry is written with the given
     * prefix, details are indented four spaces deeper and loader internals two more; with an empty
     * prefix the output starts "Loaders:" and then "  #0: ...".
     */
    fun dumpLoaders(prefix: String, writer: PrintWriter) {
        val store = secondary as LoaderStore
        if (store.loaders.size() > 0) {
            writer.print(prefix)
            writer.println("Loaders:")

            val subPrefix = "$prefix    "
            var index = 0
            while (index < store.loaders.size()) {
                val entry = store.loaders.valueAt(index) as LoaderEntry
                writer.print(prefix)
                writer.print("  #")
                writer.print(store.loaders.keyAt(index))
                writer.print(": ")
                writer.println(entry.toString())
                writer.print(subPrefix)
                writer.print("mId=")
                writer.print(entry.id)
                writer.print(" mArgs=")
                writer.println(entry.args)
                writer.print(subPrefix)
                writer.print("mLoader=")
                writer.println(entry.loader)

                val dataLoader: DataLoader = entry.loader
                val innerPrefix = "$subPrefix  "
                writer.print(innerPrefix)
                writer.print("mId=")
                writer.print(dataLoader.id)
                writer.print(" mListener=")
                writer.println(dataLoader.listener)
                // State lines appear only when one of their flags is set; mProcessingChange and
                // each waiting value are always printed as false.
                if (dataLoader.started || dataLoader.contentChanged) {
                    writer.print(innerPrefix)
                    writer.print("mStarted=")
                    writer.print(dataLoader.started)
                    writer.print(" mContentChanged=")
                    writer.print(dataLoader.contentChanged)
                    writer.print(" mProcessingChange=")
                    writer.println(false)
                }
                if (dataLoader.abandoned || dataLoader.reset) {
                    writer.print(innerPrefix)
                    writer.print("mAbandoned=")
                    writer.print(dataLoader.abandoned)
                    writer.print(" mReset=")
                    writer.println(dataLoader.reset)
                }
                if (dataLoader.task != null) {
                    writer.print(innerPrefix)
                    writer.print("mTask=")
                    writer.print(dataLoader.task)
                    writer.print(" waiting=")
                    writer.println(false)
                }
                if (dataLoader.cancellingTask != null) {
                    writer.print(innerPrefix)
                    writer.print("mCancellingTask=")
                    writer.print(dataLoader.cancellingTask)
                    writer.print(" waiting=")
                    writer.println(false)
                }

                // The observer block is printed only when the entry has an observer.
                if (entry.observer != null) {
                    writer.print(subPrefix)
                    writer.print("mCallbacks=")
                    writer.println(entry.observer)
                    val observer = entry.observer as LoaderObserver
                    val observerPrefix = "$subPrefix  "
                    writer.print(observerPrefix)
                    writer.print("mDeliveredData=")
                    writer.println(observer.deliveredData)
                }

                writer.print(subPrefix)
                writer.print("mData=")
                // Prints the class tag of the entry's current value and closes it with "}".
                val data = entry.currentValue()
                val builder = StringBuilder(64)
                DebugNames.appendClassTag(data, builder)
                writer.println(builder.append("}").toString())
                writer.print(subPrefix)
                writer.print("mStarted=")
                // The entry is reported as started while at least one observer is active.
                writer.println(entry.activeCount > 0)
                index++
            }
        }
    }

    // Reed-Solomon: replaces the last ecBytes values of toEncode with the error correction codewords.
    fun encode(toEncode: IntArray, ecBytes: Int) {
        // Holds the outer index for the generator multiplication and is reset after each new
        // generator. ecBytes must be non-zero and fewer than the array length, so at least one
        // data value remains.
        var i1 = 0
        if (ecBytes == 0) {
            throw IllegalArgumentException("No error correction bytes")
        }
        val dataBytes = toEncode.size - ecBytes
        if (dataBytes <= 0) {
            throw IllegalArgumentException("No data bytes provided")
        }
        val generators = secondary as ArrayList<GaloisPolynomial>
        val size = generators.size
        val field = left as GaloisField
        // Grows the cache until index ecBytes exists. Generator d+1 is generator d multiplied by
        // (x + α^(d+base)); in this field adding and subtracting are the same. For example, with
        // only [1] cached and ecBytes 2, it builds [1, α^base], then that times [1, α^(base+1)].
        if (ecBytes >= size) {
            var lastGenerator = generators[generators.size - 1]
            var degree = generators.size
            while (degree <= ecBytes) {
                var factor = IntArray(2)
                factor[0] = 1
                val expIndex = degree - 1 + field.generatorBase
                factor[1] = field.expTable[expIndex]
                if (factor[0] == 0) {
                    var first = 1
                    while (first < 2 && factor[first] == 0) {
                        first++
                    }
                    if (first == 2) {
                        factor = intArrayOf(0)
                    } else {
                        val count = 2 - first
                        val trimmed = IntArray(count)
                        System.arraycopy(factor, first, trimmed, 0, count)
                        factor = trimmed
                    }
                }
                val generatorField = lastGenerator.field
                if (generatorField != field) {
                    throw IllegalArgumentException("GenericGFPolys do not have same GenericGF field")
                }
                val coefficients = lastGenerator.coefficients
                // A zero leading coefficient on either factor makes the product the field's zero
                // polynomial. Otherwise each product coefficient is the XOR of the pairwise field
                // products, with coefficients ordered from the highest degree down.
                if (coefficients[0] == 0 || factor[0] == 0) {
                    lastGenerator = generatorField.zero
                } else {
                    val length = coefficients.size
                    val factorLength = factor.size
                    val product = IntArray(length + factorLength - 1)
                    while (i1 < length) {
                        val coefficient = coefficients[i1]
                        for (j in 0 until factorLength) {
                            product[i1 + j] = product[i1 + j] xor generatorField.multiply(coefficient, factor[j])
                        }
                        i1++
                    }
                    lastGenerator = GaloisPolynomial(generatorField, product)
                }
                generators.add(lastGenerator)
                degree++
                i1 = 0
            }
        }
        val generator = generators[ecBytes]
        // Copies only the data part. Leading zeros are stripped so the polynomial's first
        // coefficient is non-zero, and all-zero data becomes the single coefficient 0.
        var info = IntArray(dataBytes)
        System.arraycopy(toEncode, 0, info, 0, dataBytes)
        if (dataBytes == 0) {
            throw IllegalArgumentException()
        }
        if (dataBytes > 1 && info[0] == 0) {
            var first = 1
            while (first < dataBytes && info[first] == 0) {
                first++
            }
            if (first == dataBytes) {
                info = intArrayOf(0)
            } else {
                val count = dataBytes - first
                val trimmed = IntArray(count)
                System.arraycopy(info, first, trimmed, 0, count)
                info = trimmed
            }
        }
        if (ecBytes < 0) {
            throw IllegalArgumentException()
        }
        val infoLength = info.size
        // Appending ecBytes zero coefficients multiplies the data polynomial by x^ecBytes, which
        // leaves room for the remainder; multiplying by 1 keeps each value.
        val shifted = IntArray(infoLength + ecBytes)
        for (k in 0 until infoLength) {
            shifted[k] = field.multiply(info[k], 1)
        }
        var remainder = GaloisPolynomial(field, shifted)
        if (field != generator.field) {
            throw IllegalArgumentException("GenericGFPolys do not have same GenericGF field")
        }
        val divisorCoefficients = generator.coefficients
        if (divisorCoefficients[0] == 0) {
            throw IllegalArgumentException("Divide by 0")
        }
        val divisorDegree = generator.degree()
        val leadingTerm = divisorCoefficients[divisorCoefficients.size - 1 - divisorDegree]
        if (leadingTerm == 0) {
            throw ArithmeticException()
        }
        // The inverse of the generator's leading term is exp[size - 1 - log(lead)], because α
        // raised to size - 1 equals 1.
        val logValue = field.logTable[leadingTerm]
        val inverseIndex = field.size - logValue - 1
        val inverseLeadingTerm = field.expTable[inverseIndex]
        val zero = field.zero
        var quotient = zero
        // Each pass cancels the remainder's leading term. It scales the generator by
        // lead(remainder) times the inverse, shifts it by the degree gap through trailing zeros,
        // and adds it, which subtracts in this field. The loop ends when the degree falls below
        // the generator's or the remainder becomes zero.
        while (remainder.degree() >= generator.degree()) {
            val remainderCoefficients = remainder.coefficients
            if (remainderCoefficients[0] == 0) {
                break
            }
            val degreeDifference = remainder.degree() - generator.degree()
            val remainderDegree = remainder.degree()
            val scale = field.multiply(
                remainderCoefficients[remainderCoefficients.size - 1 - remainderDegree],
                inverseLeadingTerm
            )
            if (degreeDifference < 0) {
                throw IllegalArgumentException()
            }
            val divisorField = generator.field
            val term: GaloisPolynomial
            if (scale == 0) {
                term = divisorField.zero
            } else {
                val divisorLength = divisorCoefficients.size
                val product = IntArray(divisorLength + degreeDifference)
                for (k in 0 until divisorLength) {
                    product[k] = divisorField.multiply(divisorCoefficients[k], scale)
                }
                term = GaloisPolynomial(divisorField, product)
            }
            if (degreeDifference < 0) {
                throw IllegalArgumentException()
            }
            val monomial: GaloisPolynomial
            if (scale == 0) {
                monomial = zero
            } else {
                val monomialCoefficients = IntArray(degreeDifference + 1)
                monomialCoefficients[0] = scale
                monomial = GaloisPolynomial(field, monomialCoefficients)
            }
            quotient = quotient.addOrSubtract(monomial)
            remainder = remainder.addOrSubtract(term)
        }
        // Only the remainder is used; the quotient is built but not read. A remainder shorter than
        // ecBytes is left-padded with zeros, so for ecBytes 4 and a three-coefficient remainder,
        // one zero precedes the three codewords.
        val remainderCoefficients = arrayOf(quotient, remainder)[1].coefficients
        val zeroCount = ecBytes - remainderCoefficients.size
        for (k in 0 until zeroCount) {
            toEncode[dataBytes + k] = 0
        }
        System.arraycopy(remainderCoefficients, 0, toEncode, dataBytes + zeroCount, remainderCoefficients.size)
    }

    companion object {
        /**
         * A missing key reads as -1, and any value that is not positive, including 0, counts as
         * missing; for example, a stored 0 returns null just like an absent key.
         */
        fun readStoredTime(sharedPrefs: SharedPreferences, key: String): Timestamp? {
            val timeLong = sharedPrefs
                .getLong(key, -1L)
                .takeIf { it > 0L }
                ?: return null
            return Timestamp.fromEpochMillis(timeLong)
        }
    }
}
