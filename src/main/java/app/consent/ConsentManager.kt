package app.consent

import androidx.lifecycle.lifecycleScope
import app.analytics.Analytics
import app.lifecycle2.AppLifecycleTracker
import app.lifecycle2.DisplayingDataWithPendingResult
import app.lifecycle2.Idle
import app.lifecycle2.newSet
import app.lifecycle2.StartupCheck
import app.lifecycle2.StartupTask
import base.BaseActivity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import forms.loadAndShowConsentForm
import forms.showPrivacyOptionsForm
import forms.updateConsentInfo
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import listener.ConsentChangeListener

/**
 * Synchronous API manager (callback-based)
 * + Coroutine API (pause until finished)
 */
class ConsentManager : ConsentListener, StartupTask, StartupCheck {

    /**
     * Single place where the implementation resolves the reference.
     */
    private val consentInformation2: ConsentInformation
        get() {
            // requireNotNull throws IllegalArgumentException while AppLifecycleTracker.instance is
            // null. The getter runs on every access, so no ConsentInformation reference is cached
            // here.
            val tracker = requireNotNull(AppLifecycleTracker.instance)
            return UserMessagingPlatform.getConsentInformation(tracker.context)
        }

    /**
     * Currently running "consent wizard" (user form + potential load inside),
     * stored so that a new flow (await) can wait for it.
     */
    private var pendingJob: Job? = null

    /**
     * In-app listeners for notification about loaded form.
     */
    val listeners: MutableSet<ConsentChangeListener> = newSet()

    fun canRequestAds(): Boolean =
        consentInformation2.canRequestAds()

    /**
     * Existing function so callers don't need to change sync flow.
     */
    override fun requestConsent(activity: BaseActivity) {
        // Returns at once when ads are already allowed. Otherwise the flow runs in the activity's
        // lifecycleScope, so it is cancelled along with that activity.
        if (canRequestAds()) return

        activity.lifecycleScope.launch {
            showConsentForm(activity)
        }
    }

    /**
     * New API for splash: pause until fully finished
     * (including potential showing on first start).
     */
    override suspend fun awaitConsent(activity: BaseActivity): Any {

        /** 1) wait for a currently running consent flow or start a new one */
        showConsentForm(activity)

        /** 2) store the consent state, whatever the flow ended with */
        saveConsentState()

        // Idle means nothing is left for the caller. Any other outcome hands back a way to reopen
        // the privacy options later.
        if (canRequestAds()) return Idle

        /** 3) hand back an action the user can run later */
        return DisplayingDataWithPendingResult { requestConsentInfo(activity) }
    }

    //region Consent state

    private fun saveConsentState() {
        kotlin.run {
            // 3: consent obtained
            val isGiven = consentInformation2.consentStatus == 3
            Analytics.setProperty("IsConsentGiven", isGiven)
        }
        kotlin.run {
            val isRequired = consentInformation2.privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
            Analytics.setProperty("IsPrivacyRequired", isRequired)
        }
    }

    fun notifyConsentChanged() {
        saveConsentState()
        // The state is saved before listeners run, so the analytics properties are already updated
        // when they react.
        listeners.forEach { it.onConsentChanged() }
    }

    //endregion

    //region Consent form

    private suspend fun loadConsentForm(activity: BaseActivity): Result<Unit> = runCatching {
        /**
         * Updates the consent info and shows the form;
         * falls back to the privacy options form if that fails.
         */
        updateConsentInfo(activity).getOrThrow()
        // If the consent form fails but the privacy options form succeeds, the call still counts
        // as a success.
        val formResult = loadAndShowConsentForm(activity)
        if (formResult.exceptionOrNull() != null) {
            // A failure here or in updateConsentInfo ends the runCatching block early, so
            // listeners are not notified.
            showPrivacyOptionsForm(activity).getOrThrow()
        }
        notifyConsentChanged()
    }

    suspend fun requestConsentInfo(activity: BaseActivity) =
        showPrivacyOptionsForm(activity)

    private suspend fun showConsentForm(activity: BaseActivity) {
        /**
         * Wait for a consent flow that is already running.
         */
        pendingJob?.join()

        /**
         * Nothing to load once ads can be requested.
         */
        if (!canRequestAds()) {
            // The check is repeated after waiting, so a second caller does not show the form again
            // once the first flow has allowed ads.
            val job = activity.lifecycleScope.launch {
                // The Result is dropped, so form failures never reach awaitConsent. It goes on to
                // save the state anyway.
                loadConsentForm(activity)
            }
            pendingJob = job
            job.join()
            // Cleared only after the job ends, so later callers join it until then.
            pendingJob = null
        }
    }

    //endregion

    companion object {
        val instance: ConsentManager by lazy { ConsentManager() }
    }
}
