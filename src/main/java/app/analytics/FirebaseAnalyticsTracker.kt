/*
 * Connects the app's AnalyticsTracker interface to Firebase Analytics, Crashlytics and Remote
 * Config, and follows screen lifecycles to log screen views. On construction it reads or creates a
 * persistent UUID in shared preferences, then restores or clears the user property registry
 * depending on which case applies. It gives that id to Crashlytics and Analytics and registers
 * start and activity listeners with AppLifecycleTracker, so that tracker's instance must exist
 * first or construction throws. logScreen subscribes the tracker to each owner's lifecycle and
 * keeps a weak owner-to-name map that the lifecycle callbacks use to log or forget screens.
 * refreshAndNotify pings a host, fetches and activates Remote Config, and after a successful
 * activation reloads stored keys and notifies listeners.
 */
package app.analytics

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.ads.AdsUtils
import app.lifecycle2.ActivityListener
import app.lifecycle2.AppLifecycleTracker
import app.lifecycle2.TimeoutConfig
import app.billing.SwitchedFlowAction
import com.melralor.gps.coordinates.lite.R
import app.properties.UserPropertyRegistry
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.setCustomKeys
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.net.URL
import java.util.UUID
import java.util.WeakHashMap
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class FirebaseAnalyticsTracker : AnalyticsTracker, DefaultLifecycleObserver {

    private val supportEmail: String = "support@app.example"

    private val analyticsHelper = ScreenTracker()
    private val remoteKeyStore = UserPropertyRegistry()
    /**
     * Weak keys let an owner drop out once it is garbage collected; logging the same owner twice
     * keeps only its latest name.
     */
    private val screenOwners = WeakHashMap<LifecycleOwner, String?>()
    /**
     * Passed to ScreenTracker.log by recordExceptionSuspend; as a set, adding the same provider
     * twice has no effect.
     */
    private val userDataProviders = mutableSetOf<PurchaseSource>()

    /**
     * Notified only after refreshAndNotify activates newly fetched values.
     */
    private val remoteConfigListeners = mutableSetOf<RemoteConfigListener>()

    /** The Play services check, run at app start. */
    private val remoteConfigCallback = SwitchedFlowAction(2, this)

    /**
     * Throws when AppLifecycleTracker has no instance, so init and every later use here depend on
     * it being created first.
     */
    val applicationContext : Context
        get() {
            return AppLifecycleTracker.instance?.context
                ?: throw IllegalArgumentException("Required value was null.".toString())
        }

    /**
     * Reads the id that init stores, so this throws only if the preference was removed afterwards.
     */
    override val firebaseId : String
        get() {
            return AdsUtils.getSharedPrefs(applicationContext).getString(FIREBASE_ID_KEY, null)
                ?: throw IllegalArgumentException("Required value was null.".toString())
        }

    init {
        // Construction fails with IllegalArgumentException if the support address has no @.
        require(supportEmail.contains("@")) { "Wrong email format" }

        val alreadyExisting = AdsUtils.getSharedPrefs(applicationContext).getString(FIREBASE_ID_KEY, null)

        // No stored id means a first run, so saved user properties are wiped; otherwise the stored
        // keys become the active config and are synced.
        if (alreadyExisting == null) {

            this.remoteKeyStore.clearAll()
        }
        else {

            this.remoteKeyStore.config = this.remoteKeyStore.storedKeys
            this.remoteKeyStore.syncUserSettings()
        }

        // commit() writes synchronously, so firebaseId can read the new id as soon as construction
        // finishes.
        val userId = alreadyExisting ?: UUID.randomUUID().toString().also { generateFirebaseId ->
            val sharedPrefs = AdsUtils.getSharedPrefs(applicationContext)
            sharedPrefs.edit().putString(FIREBASE_ID_KEY, generateFirebaseId).commit()
        }

        // The same id goes to both services, so crash reports and analytics events share one user.
        this.crashlytics.setUserId(userId)

        this.firebaseAnalytics.setUserId(userId)

        val appLifecycleTracker = AppLifecycleTracker.instance
            ?: throw IllegalArgumentException("Required value was null.".toString())

        appLifecycleTracker.addAppStartListener(
            remoteConfigCallback,
            TimeoutConfig(threshold = 0.99)
        )

        // Each activity the tracker creates triggers a Google Play services availability prompt.
        appLifecycleTracker.listeners.add(ActivityListener { activity ->
            appLifecycleTracker.processLifecycle.lifecycleScope.launch {
                ensurePlayServices(activity)
            }
        })

        // The remote config is refreshed each time the app comes to the foreground.
        appLifecycleTracker.processLifecycle.lifecycleScope.launch {
            dynamicLinkLifecycleCoroutine(appLifecycleTracker, this@FirebaseAnalyticsTracker)
        }
    }

    // Failures are reported to Crashlytics instead of being propagated
    suspend fun ensurePlayServices(activity: Activity) {

        // A failed availability task makes await throw, and runCatching captures that instead of
        // letting it reach the launching coroutine.
        runCatching {
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity).await()
        }.exceptionOrNull()?.let { error ->
            recordException(error, emptyMap())
            Log.d("halo_firebase_lib", error.toString(), error)
        }
    }

    override fun addRemoteConfigListener(listener: RemoteConfigListener) {
        remoteConfigListeners.add(listener)
    }

    override fun removeRemoteConfigListener(listener: RemoteConfigListener) {
        remoteConfigListeners.remove(listener)
    }

    /**
     * The result is a failure if the ping or the fetch throws; otherwise it holds
     * fetchAndActivate's Boolean, which is true only when this call activated newly fetched
     * values.
     */
    private suspend fun checkConnectivity(): Result<Boolean> = runCatching {

        val address = URL("https://www.google.com/")
        val timeout = 5.toDuration(DurationUnit.SECONDS)
        // getOrThrow turns a failed ping into a failure here, so no fetch is attempted when the
        // host is unreachable.
        AdsUtils.pingUrl(address, timeout).getOrThrow()
        this.remoteConfig.fetchAndActivate().await()
    }

    suspend fun refreshAndNotify(): Result<Boolean> {

        val connectivity = checkConnectivity()
        // getOrDefault(false) treats both a failure and a false result as nothing new, so the
        // reload and the listener calls happen only after a real activation.
        if (connectivity.getOrDefault(false)) {
            this.remoteKeyStore.run {
                config = storedKeys
                syncUserSettings()
            }
            remoteConfigListeners.forEach { it.onRemoteConfigChanged() }
        }
        // Returned unchanged so callers can tell a failure from a fetch that brought no new
        // values.
        return connectivity
    }

    override fun addUserDataProvider(userDataProvider: PurchaseSource) {

        this.userDataProviders.add(userDataProvider)
    }

    override fun logScreen(screenName: String, lifecycleOwner: LifecycleOwner) {

        lifecycleOwner.lifecycle.addObserver(this)
        this.screenOwners[lifecycleOwner] = screenName
        // addObserver replays lifecycle events up to the current state, but the name is stored
        // only afterwards, so that replayed onResume finds no name and a resumed owner must be
        // logged here.
        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {

            logScreenView(screenName)
        }
    }

    override fun createFeedbackIntent(screenName: String): Intent {

        // Subject is the localized feedback prefix, a space, then the screen name.
        val string1 = analyticsHelper.context.getString(R.string.email_subject_feedback) + " " + screenName
        // Body lines give time, version as name plus code in parentheses such as 1.2 (12),
        // manufacturer and model, Android release and screen; throws if AppLifecycleTracker has no
        // instance.
        val string2 = "\n\n" + analyticsHelper.context.getString(R.string.label_time) + ": " + requireNotNull(AppLifecycleTracker.instance).timestamp + "\n" + analyticsHelper.context.getString(R.string.label_version_name) + ": " + requireNotNull(AppLifecycleTracker.instance).let { it.versionName + " (" + it.versionCode + ")" } + "\n" + analyticsHelper.context.getString(R.string.label_phone) + ": " + Build.MANUFACTURER + " " + Build.MODEL + "\n" + analyticsHelper.context.getString(R.string.label_os) + ": " + "Android " + Build.VERSION.RELEASE + "\n" + analyticsHelper.context.getString(R.string.label_screen) + ": " + screenName + "\n"
        return Intent().apply {
            // SENDTO with a bare mailto: URI limits the targets to email apps, and the chooser
            // below lets the user pick one.
            action = "android.intent.action.SENDTO"
            data = Uri.parse("mailto:")
            putExtra("android.intent.extra.EMAIL", arrayOf(supportEmail))
            putExtra("android.intent.extra.SUBJECT", string1)
            putExtra("android.intent.extra.TEXT", string2)
        }.let { Intent.createChooser(it, analyticsHelper.context.getString(R.string.intent_title_choose_email_client)) }
    }

    override fun getRemoteConfigKeys(): Set<String> {

        return remoteConfig.all.keys
    }

    override fun getRemoteConfigString(key: String): String? {

        // Remote Config returns an empty string for unknown keys, so unknown, empty and
        // whitespace-only values all come back as null.
        val string = remoteConfig.getValue(key).asString().trim()
        return string.takeUnless { it.isBlank() }
    }

    override fun getRemoteConfigId(): String {

        // Gives an empty string when the key is not defined.
        return remoteConfig.getString("remoteConfigId")
    }

    override fun logEvent(name: String, params: Map<String, String>) {

        // The raw name is recorded before the prefix and truncation are applied.
        this.analyticsHelper.loggedEvents.add(name)
        val firebaseAnalytics = this.firebaseAnalytics
        // Firebase caps event names at 40 characters; a 45-character name becomes M plus its first
        // 39 characters.
        val eventName = "M$name".toLimitedSafeString(40)
        val bundle = Bundle()
        for ((key, value) in params) {
            bundle.putString(key, value.toLimitedSafeString(36))
        }
        firebaseAnalytics.logEvent(eventName, bundle)
    }

    override fun isCrashlyticsEnabled(): Boolean {

        return this.crashlytics.isCrashlyticsCollectionEnabled()
    }

    override fun recordException(e: Throwable, additionalData: Map<String, String>) {

        // Keys are set before recording so they attach to this report, and they stay set on
        // Crashlytics for later reports too.
        this.crashlytics.setCustomKeys {
            additionalData.forEach { (name, value) -> key(name, value) }
        }
        this.crashlytics.recordException(e)
    }

    override suspend fun recordExceptionSuspend(e: Throwable): Result<Unit> {

        return analyticsHelper.log(e, this.userDataProviders)
    }

    override fun setUserProperty(key: String, value: Any?) {
        // A null value becomes the string "null" rather than clearing the property.
        val value1 = value.toString()
        this.remoteKeyStore.setProperty(key, value1)
        analyticsHelper.recordUserProperty(key, value1)
    }

    fun logScreenView(screenName: String?) {

        if (screenName != null) {

            val analyticsHelper = this.analyticsHelper
            Log.d("halo_firebase_lib", "Logging screen view $screenName")
            analyticsHelper.screenHistory.run {
                // Consecutive repeats are kept out of the history, so A, A, B stores A, B, but a
                // screen_view event is still sent for each call.
                if (lastOrNull() != screenName) {

                    add(screenName)
                }
            }

            val firebaseAnalytics = this.firebaseAnalytics
            val bundle = Bundle().apply {
                putString("screen_name", "M$screenName".toLimitedSafeString(36))
            }

            firebaseAnalytics.logEvent("screen_view", bundle)
        }
    }

    override fun onStart(owner: LifecycleOwner) {

    }

    override fun onResume(owner: LifecycleOwner) {

        // An owner that was never passed to logScreen has no name, so nothing is logged.
        logScreenView(screenOwners[owner])
    }

    override fun onPause(owner: LifecycleOwner) {

        // When an owner pauses, the first owner still resumed is logged again as the current
        // screen; WeakHashMap order is unspecified, so with several resumed owners the choice
        // among them is arbitrary.
        val resumedOwner = this.screenOwners.keys.firstOrNull {
            it.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        }
        logScreenView(if (resumedOwner != null) this.screenOwners[resumedOwner] else null)
    }

    override fun onStop(owner: LifecycleOwner) {

    }

    override fun onDestroy(owner: LifecycleOwner) {

        // Removes the entry right away instead of waiting for garbage collection to drop the weak
        // key.
        this.screenOwners.remove(owner)
    }

    /**
     * Each access fetches the singleton again instead of caching it in a field.
     */
    private val crashlytics: FirebaseCrashlytics
        get() = FirebaseCrashlytics.getInstance()

    private val remoteConfig: FirebaseRemoteConfig
        get() = FirebaseRemoteConfig.getInstance()

    private val firebaseAnalytics: FirebaseAnalytics
        get() = Firebase.analytics

    companion object {

        /**
         * Shared preferences key for the persisted user id.
         */
        private const val FIREBASE_ID_KEY = "FirebaseIdV1"

        /**
         * Throws when AppLifecycleTracker has no instance.
         */
        fun appContext(): Context = requireNotNull(AppLifecycleTracker.instance).context

        // Cuts the string down to at most maxLength characters
        private fun String.toLimitedSafeString(maxLength: Int): String =
            if (length > maxLength) substring(0, maxLength) else this
    }
}
