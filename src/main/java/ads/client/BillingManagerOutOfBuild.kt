/*
 * Each instance plays one of several unrelated roles, chosen by the constructor that fills its
 * four untyped fields and by the methods then called on it. As a location enabler it holds an
 * activity, a result launcher, a resolution request and a pending callback. As a client builder it
 * collects a base URL and factory lists for build. As an analytics waiter it blocks
 * logAppExceptionEvent until onAnalyticsEvent sees "_ae", and as a message queue it keeps the
 * latest lifecycle message per code. As a scope it chains variable maps through parent links.
 */
package ads.client

// The parts of BillingManager that are not in the build: the GPS enabler and library copies. The login
// manager part is in BillingManager.kt; its billing operations stand in app/billing/BillingRepository.kt
// and its user-property sync in app/properties/UserPropertyRegistry.kt.

import account.Account
import account.AccountRepository
import account.SignInMethod
import account.WebAuthProvider
import analytics.EventTracker
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Message
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.host.TypedHolder
import auth.CredentialAuthProvider
import billing.BillingConnection
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.google.android.gms.internal.measurement.f_2
import com.google.android.gms.internal.measurement.i_2
import com.google.android.gms.internal.measurement.o_2
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import crashanalytics.OriginEventLogger
import crashlog.Logger
import crashreport.AnalyticsEventListener
import crashreport.AppExceptionLogger
import di.ServiceLocator
import gps.LocationEnabler
import gpsutils.LocationUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import location.ResolutionRequest
import login.PasswordAuthProvider
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import products.ProductCatalog
import resolution.awaitResolution
import session.AuthBackend
import subscription.ActiveSubscription
import app.lifecycle2.AppLifecycleTracker
import app.ads.AdsUtils
import java.util.Collections
import java.util.Objects
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

class BillingManager : AnalyticsEventListener, AppExceptionLogger, LocationEnabler {

    // What these fields hold depends on the constructor that built the instance.
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    @JvmField
    var fourth: Any? = null

    /**
     * Kind 10 starts two empty lists, the converter and call-adapter factories that build reads.
     * Any other kind reads the ads preferences, keeping the "sendKeys" set as it is and a mutable
     * copy of "storedKeys", each empty when its key is missing.
     */
    constructor(kind: Int) {
        when (kind) {
            10 -> {
                third = ArrayList<Any?>()
                fourth = ArrayList<Any?>()
            }
            else -> {
                // requireNotNull throws IllegalArgumentException when AppLifecycleTracker.instance
                // is null, so this branch cannot run before that instance exists.
                val tracker = requireNotNull(AppLifecycleTracker.instance)
                val pref = AdsUtils.getSharedPrefs(tracker.context)
                first = pref
                second = android.support.v4.media.session.b_2.q()
                third = pref.getStringSet("sendKeys", null) ?: emptySet<String>()
                fourth = (pref.getStringSet("storedKeys", null) ?: emptySet<String>()).toMutableSet()
            }
        }
    }

    /**
     * A child scope: third holds its own definitions, fourth the names that define and assign must
     * leave alone, and first links to the parent that lookup, isDefined and assign walk.
     */
    constructor(parent: BillingManager?, interpreter: TypedHolder) {
        third = HashMap<String, o_2>()
        fourth = HashMap<String, o_2>()
        first = parent
        second = interpreter
    }

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?) {
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    constructor()

    /**
     * Of the messages with code what, returns the one with the largest getWhen; null when none has
     * that code.
     */
    private fun latestByCode(messages: ArrayList<Message>, what: Int): Message? =
        messages.filter { it.what == what }.maxByOrNull { it.getWhen() }

    override suspend fun enable(): Boolean {
        val activity = first as FragmentActivity
        // If the activity is not yet created or location is already on, no dialog is shown and the
        // current setting is returned.
        if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) ||
            LocationUtils.isLocationEnabled(activity)
        ) {
            return LocationUtils.isLocationEnabled(activity)
        }
        // A null resolution leaves nothing to ask the user, so the current setting is returned.
        val pendingIntent = awaitResolution(third as ResolutionRequest)
            ?: return LocationUtils.isLocationEnabled(activity)
        return suspendCancellableCoroutine { continuation ->
            val onFinished: () -> Unit = {
                continuation.resume(LocationUtils.isLocationEnabled(activity))
            }
            // One dialog at a time: a callback already waiting in fourth, or an activity no longer
            // created, resumes at once with the current setting. Otherwise the stored callback
            // resumes the coroutine when it is invoked.
            if (fourth == null && activity.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                fourth = onFinished
                // On a failed launch the stored callback runs at once and fourth is cleared, so a
                // later call can show the dialog again.
                runCatching {
                    com.google.android.gms.internal.play_billing.B_2.n(EventTracker.shared, "ShowGpsEnablerDialog")
                    val launcher = second as ActivityResultLauncher<IntentSenderRequest>
                    launcher.launch(IntentSenderRequest.Builder(pendingIntent.intentSender).build())
                }.onFailure {
                    (fourth as (() -> Unit)?)?.invoke()
                    fourth = null
                }
            } else {
                onFinished()
            }
        }
    }

    fun baseUrl(baseUrl: String) {
        Objects.requireNonNull(baseUrl, "baseUrl == null")
        val url = baseUrl.toHttpUrl()
        val pathSegments = url.pathSegments
        if ("" != pathSegments[pathSegments.size - 1]) {
            throw IllegalArgumentException("baseUrl must end in /: $url")
        }
        second = url
    }

    fun build(): k8.u_2 {
        if ((second as HttpUrl?) == null) {
            throw IllegalStateException("Base URL required.")
        }
        // Without a call factory in first, a new OkHttpClient is used.
        val callFactory = first as Call.Factory? ?: OkHttpClient()
        val callbackExecutor = vb.H_2.a
        val platform = vb.H_2.c
        // Copying keeps the platform defaults added next out of the builder's own list; the
        // default call adapters come after the added ones.
        val callAdapterFactories = ArrayList(fourth as ArrayList<Any?>)
        val defaultCallAdapterFactories = platform.b(callbackExecutor)
        callAdapterFactories.addAll(defaultCallAdapterFactories)
        val defaultConverterFactories = platform.c()
        val converterFactories = third as ArrayList<Any?>
        // Converter order is vb.b_2(0) first, then the added converters, then the platform
        // defaults; with 2 added and 1 default the capacity is 4.
        val allConverterFactories = ArrayList<Any?>(converterFactories.size + 1 + defaultConverterFactories.size)
        allConverterFactories.add(vb.b_2(0))
        allConverterFactories.addAll(converterFactories)
        allConverterFactories.addAll(defaultConverterFactories)
        val url = second as HttpUrl
        // Both lists are wrapped unmodifiable before they reach k8.u_2.
        val converters = Collections.unmodifiableList(allConverterFactories)
        val adapters = Collections.unmodifiableList(callAdapterFactories)
        defaultCallAdapterFactories.size
        return k8.u_2(callFactory, url, converters, adapters)
    }

    override fun onAnalyticsEvent(name: String, bundle: Bundle) {
        // With no latch set, no exception event is being awaited and the event is ignored.
        val countDownLatch = fourth as CountDownLatch? ?: return
        if ("_ae" == name) {
            countDownLatch.countDown()
        }
    }

    override fun logAppExceptionEvent(eventParams: Bundle) {
        // Locking on third lets one exception event wait at a time, so fourth holds a single
        // latch.
        synchronized(third as Any) {
            Logger.log("Logging event _ae to Firebase Analytics with params $eventParams")
            // The latch is set before logging, so an "_ae" callback that arrives during logEvent
            // still counts down.
            fourth = CountDownLatch(1)
            (first as OriginEventLogger).logEvent(eventParams)
            Logger.log("Awaiting app exception callback from Analytics...")
            try {
                // Waits at most 500 of the unit in second; a timeout or an interrupt is only
                // logged and the method returns.
                if ((fourth as CountDownLatch).await(500, second as TimeUnit)) {
                    Logger.log("App exception callback received from Analytics listener.")
                } else {
                    Logger.error(
                        null,
                        "Timeout exceeded while awaiting app exception callback from Analytics listener."
                    )
                }
            } catch (e: InterruptedException) {
                Log.e(
                    "FirebaseCrashlytics",
                    "Interrupted while awaiting app exception callback from Analytics listener.",
                    null as Throwable?
                )
            }
            // Cleared so that analytics events arriving after this call count down nothing.
            fourth = null
        }
    }

    fun queueMessage(message: Message) {
        // offer returns false when the deque is full; the message is then dropped and only logged.
        val queue = third as LinkedBlockingDeque<Message>
        Log.d(
            "SessionLifecycleClient",
            if (queue.offer(message)) "Queued message ${message.what}. Queue size ${queue.size}"
            else "Failed to enqueue message ${message.what}. Dropping."
        )
    }

    fun sendLifecycleEvent(messageCode: Int) {
        // Drains every queued message and adds the new one, then keeps the latest per code and
        // queues them again in getWhen order.
        val messages = ArrayList<Message>()
        (third as LinkedBlockingDeque<Message>).drainTo(messages)
        val message = Message.obtain(null, messageCode, 0, 0)
        messages.add(message)
        // Runs in a coroutine of the context in first. Queued codes 1 at 10, 2 at 20 and 1 at 30
        // leave 2 at 20, then 1 at 30.
        CoroutineScope(first as CoroutineContext).launch {
            messages.map { it.what }.distinct().mapNotNull { latestByCode(messages, it) }
                .sortedBy { it.getWhen() }.forEach { queueMessage(it) }
        }
    }

    /**
     * The child shares this scope's holder in second and sees this scope's names through its
     * parent link.
     */
    fun newChildScope(): BillingManager = BillingManager(this, second as TypedHolder)

    /**
     * Runs statements in the order block.w() gives, stopping at the first result that is an i_2
     * and returning it; with no statements the result is o_2.M.
     */
    fun evaluateAll(block: f_2): o_2 {
        var result = o_2.M
        val iterator = block.w()
        while (iterator.hasNext()) {
            val statement = block.p(iterator.next() as Int)
            result = (second as TypedHolder).evaluate(this, statement)
            if (result is i_2) {
                break
            }
        }
        return result
    }

    fun evaluate(value: o_2): o_2 = (second as TypedHolder).evaluate(this, value)

    /**
     * Searches this scope, then each parent in turn, so the nearest definition wins; when no scope
     * has the name the call throws.
     */
    fun lookup(name: String): o_2? {
        var scope = this
        while (true) {
            val values = scope.third as HashMap<String, o_2>
            if (values.containsKey(name)) {
                return values[name]
            }
            scope = scope.first as BillingManager? ?: break
        }
        throw IllegalArgumentException("$name is not defined")
    }

    /**
     * Names in fourth are left untouched. Otherwise a null value removes the name from this scope
     * and any other value sets it, without looking at parents.
     */
    fun define(name: String, value: o_2?) {
        if (!(fourth as HashMap<String, o_2>).containsKey(name)) {
            val values = third as HashMap<String, o_2>
            if (value == null) {
                values.remove(name)
                return
            }
            values[name] = value
        }
    }

    fun isDefined(name: String): Boolean {
        var scope = this
        while (true) {
            if ((scope.third as HashMap<String, o_2>).containsKey(name)) {
                return true
            }
            scope = scope.first as BillingManager? ?: break
        }
        return false
    }

    // Assigns in the nearest enclosing scope that already defines the name.
    fun assign(name: String, value: o_2?) {
        var scope = this
        // Moves out to the nearest scope whose map has the name; when no enclosing scope defines
        // it, the value goes into this scope, as define would put it.
        while (!(scope.third as HashMap<String, o_2>).containsKey(name)) {
            val parent = scope.first as BillingManager?
            if (parent == null || !parent.isDefined(name)) {
                break
            }
            scope = parent
        }
        // Applies the same fourth check and null removal as define, on the chosen scope.
        if (!(scope.fourth as HashMap<String, o_2>).containsKey(name)) {
            val values = scope.third as HashMap<String, o_2>
            if (value == null) {
                values.remove(name)
                return
            }
            values[name] = value
        }
    }

    companion object {
        @JvmStatic
        fun logNoAdsFallback(context: Context, flow: String) {
            // Logs under the event name configured in AdsEnvironment.current, with action
            // "no_ads_fallback" and the given flow.
            val bundle = Bundle()
            bundle.putString("action", "no_ads_fallback")
            bundle.putString("flow", flow)
            val environment = AdsEnvironment.current
            environment.eventLogger.logEvent(context, environment.eventConfig.eventName, bundle)
        }

        /**
         * Prefixes the key, so "theme" becomes "UPM_theme".
         */
        @JvmStatic
        fun getPreferencePathKey(key: String): String = "UPM_$key"

        @JvmStatic
        fun getAnalytics(): FirebaseAnalytics = Firebase.analytics
    }
}
