/*
 * Shows the app's settings screen from an XML preference resource and keeps its summaries and
 * visibility in step with stored values, billing, ad removal state and the elevation tile cache.
 * onCreatePreferences builds the screen, routes the clickable entries to onPreferenceClick and
 * fills every summary once. After that, the change callbacks for shared preferences, purchases,
 * remote config, cache refresh, dialog results and navigation results call the same update methods
 * to redraw their parts. A click first goes through PreferenceClickHandler, and then a match on
 * the key opens a screen or runs an action.
 */
package com.melralor.gps.coordinates.lite.ui.settings

import advert.viewer.BillingManager
import androidx.annotation.Keep
import androidx.lifecycle.lifecycleScope
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import app.ads.AdRemovalState
import app.analytics.Analytics2
import app.analytics.RemoteConfigListener
import app.billing.util.FlexibleOperator
import app.consent.GpsExporter
import app.data.CacheListener
import app.feature.PurchaseListener
import app.files.AppSettings
import app.intent.ShareIntents
import app.lifecycle2.SettingsStore
import app.location.reader.BluetoothReaderType
import app.location.reader.LocationReaderManager
import app.location.reader.elevationCache
import app.permission.PermissionChecker
import app.routing.RouteNavigator
import app.settings.UnitSettings
import com.melralor.gps.coordinates.lite.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import settings.callbacks.PreferenceClickHandler
import wear.connectivity.WearConnectivity

@Keep
@AndroidEntryPoint(PreferenceFragmentCompat::class)
class SettingsFragment : Hilt_SettingsFragment(), SharedPreferences.OnSharedPreferenceChangeListener,
    Preference.OnPreferenceClickListener, PurchaseListener, RemoteConfigListener, CacheListener {

    @Inject
    lateinit var localStorage: AppSettings

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var billing: FlexibleOperator

    @Inject
    lateinit var advertViewer: BillingManager

    @Inject
    lateinit var routing: RouteNavigator

    @Inject
    lateinit var locationReader: LocationReaderManager

    @Inject
    lateinit var unitSettings: UnitSettings

    @Inject
    lateinit var permissionChecker: PermissionChecker

    @Inject
    lateinit var gpsExporter: GpsExporter

    @Inject
    lateinit var intentGenerator: ShareIntents

    @Inject
    lateinit var lifecycleManager: SettingsStore

    @Inject
    lateinit var firebaseManager: Analytics2

    @Inject
    lateinit var wearManager: WearConnectivity

    /**
     * Registers with remote config, the elevation cache and billing. onDetach removes exactly
     * these three, so the add and remove calls must stay paired, or a detached fragment stays
     * registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseManager.logScreen("SettingsView", this)
        firebaseManager.addRemoteConfigListener(this)
        locationReader.elevationCache.addRefreshListener(this)
        billing.addPurchaseListener(this)
    }

    override fun onDetach() {
        firebaseManager.removeRemoteConfigListener(this)
        locationReader.elevationCache.removeRefreshListener(this)
        billing.removePurchaseListener(this)
        super.onDetach()
    }

    /**
     * The shared preference listener lives only between onResume and onPause. Values written while
     * the screen is paused are never reported to onSharedPreferenceChanged.
     */
    override fun onPause() {
        super.onPause()
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both lambdas ignore the result they receive. updateSummaries reads the stored values
        // back from localStorage, so the summaries only change if the other screen saved its value
        // first.
        routing.setBluetoothDevicesNamesResultListener { updateSummaries() }
        routing.setMapZoomResultListener { updateSummaries() }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
        // The version entry's summary joins name and code, so versionName "2.1" with versionCode
        // 42 reads "2.1 (42)".
        findPreference<Preference>(getStringFromFragment(R.string.version_name))?.also {
            val version = buildString {
                append(lifecycleManager.versionName)
                append(" (")
                append(lifecycleManager.versionCode)
                append(")")
            }
            it.summary = version
        }
        // Each key below sends its clicks to onPreferenceClick. A key that the XML lacks yields
        // null from findPreference, and the ?. call skips it.
        findPreference<Preference>(getStringFromFragment(R.string.manage_subscription))?.onPreferenceClickListener =
            this
        findPreference<Preference>(getStringFromFragment(R.string.purchase_premium))?.onPreferenceClickListener =
            this
        findPreference<Preference>(getStringFromFragment(R.string.log))?.onPreferenceClickListener =
            this
        findPreference<Preference>(getStringFromFragment(R.string.send_feedback))?.onPreferenceClickListener =
            this
        findPreference<Preference>(getStringFromFragment(R.string.rate_us))?.onPreferenceClickListener =
            this
        findPreference<Preference>(getStringFromFragment(R.string.t_and_c))?.onPreferenceClickListener =
            this
        findPreference<Preference>(getStringFromFragment(R.string.rescue_phone_number))?.onPreferenceClickListener =
            this
        findPreference<Preference>(getStringFromFragment(R.string.rescue_message))?.onPreferenceClickListener =
            this
        findPreference<Preference>(getStringFromFragment(R.string.share))?.onPreferenceClickListener =
            this
        findPreference<Preference>(getStringFromFragment(R.string.about_us))?.onPreferenceClickListener =
            this
        findPreference<Preference>(getStringFromFragment(R.string.privacy_policy))?.onPreferenceClickListener =
            this
        findPreference<Preference>(getStringFromFragment(R.string.licenses))?.onPreferenceClickListener =
            this
        findPreference<Preference>(getStringFromFragment(R.string.remove_ads))?.onPreferenceClickListener =
            this
        findPreference<Preference>(getStringFromFragment(R.string.version_name))?.onPreferenceClickListener =
            this
        findPreference<Preference>(getStringFromFragment(R.string.privacy_options))?.onPreferenceClickListener =
            this
        findPreference<Preference>(getStringFromFragment(R.string.seek_zoom))?.onPreferenceClickListener =
            this
        findPreference<Preference>(getStringFromFragment(R.string.clear_cache_and_downloads))?.onPreferenceClickListener =
            this
        // PreferenceClickHandler's entries: the system location settings, more apps, the account, the watch install.
        for (key in listOf(R.string.settings_open_system_location_settings_key, R.string.settings_more_apps_key,
                R.string.settings_account_key, R.string.settings_wearable_install_key)) {
            findPreference<Preference>(getStringFromFragment(key))?.onPreferenceClickListener = this
        }
        // Summaries and billing entries are filled only after the clickable entries are wired.
        // Both methods look preferences up by key, so the XML has to be inflated before they run.
        updateSummaries()
        updateBillingPreferences()
        // The rescue dialogs return their new text, which becomes the summary directly without
        // rereading storage. The listener tag must match the one dialogTagFor gives for the same
        // key.
        getStringFromFragment(R.string.rescue_message).also { key ->
            registerListener("${dialogTagFor(key)}") {
                findPreference<Preference>(key)?.summary = it
            }
        }
        getStringFromFragment(R.string.rescue_phone_number).also { key ->
            registerListener(dialogTagFor(key)) {
                findPreference<Preference>(key)?.summary = it
            }
        }
        updateAdPreference()
        // This visibility is set only here. onRemoteConfigChanged and onPurchaseChanged refresh
        // the remove ads entry, not this one.
        findPreference<Preference>(getStringFromFragment(R.string.privacy_options))?.isVisible =
            advertViewer.shouldAdRequestPersonalizedAds() == 3
        localStorage.reportUserProperties()
        // Shows the cache size as it is at creation; onCacheChanged keeps it current afterwards.
        updateCacheSize()
    }

    /**
     * Hides the purchase entry first, so it stays hidden unless the SDK check below turns it back
     * on.
     */
    fun updateBillingPreferences() {
        findPreference<Preference>(getStringFromFragment(R.string.purchase_premium))?.isVisible =
            false
        // With the billing SDK enabled, the purchase entry is visible only while the configured
        // location reader is a BluetoothReaderType.
        if (billing.isSdkEnabled()) {
            findPreference<Preference>(getStringFromFragment(R.string.purchase_premium))?.isVisible =
                localStorage.getLocationConfig().type is BluetoothReaderType
        } else {
            // With the SDK disabled, a Bluetooth reader is not kept: the provider list is set to
            // "0" and navigation goes back to the default screen.
            if (localStorage.getLocationConfig().type is BluetoothReaderType) {
                findPreference<ListPreference>(
                    getStringFromFragment(R.string.location_provider_key)
                )?.value = "0"
                routing.navigateToDefault()
            }
        }
    }

    /**
     * Maps a preference key to the tag its result listener is registered under. Any key other than
     * the two rescue entries yields the literal string "null".
     */
    fun dialogTagFor(key: String): String = when (key) {
        getStringFromFragment(R.string.rescue_message) -> "RescueMessageDialog"
        getStringFromFragment(R.string.rescue_phone_number) -> {
            "RescuePhoneNumberDialog"
        }
        else -> "null"
    }

    /**
     * Sums the byte sizes of all disk tiles and converts them to whole megabytes. For example,
     * 1,572,864 bytes is 1.5 MB, which roundToInt turns into 2; an empty map gives 0.
     */
    fun updateCacheSize() {
        val mb = ((
            locationReader.elevationCache.diskTileSizes()
            .values.sum().toDouble() / 1024.0 / 1024.0)
            .roundToInt())
        findPreference<Preference>(getStringFromFragment(R.string.clear_cache_and_downloads))
            ?.summary = context?.getString(R.string.cache_use, mb)
    }
    /**
     * Called by the elevation cache after it refreshes, including after clearAll from the clear
     * cache entry, so the size summary follows the new contents.
     */
    override fun onCacheChanged() = updateCacheSize()

    override fun onRemoteConfigChanged() {
        updateAdPreference()
    }

    /**
     * Fills each summary from stored values. The purchase entry falls back to the not_set text and
     * the two rescue entries fall back to default_empty when nothing is stored.
     */
    fun updateSummaries() {
        findPreference<Preference>(getStringFromFragment(R.string.purchase_premium))?.summary =
            localStorage.getPreferenceValue(R.string.purchase_premium_key) ?: getStringFromFragment(
                R.string.not_set
            )
        findPreference<Preference>(getStringFromFragment(R.string.rescue_phone_number))?.summary =
            localStorage.getPreferenceValue(R.string.rescue_phone_number)
                ?: getStringFromFragment(R.string.default_empty)
        findPreference<Preference>(getStringFromFragment(R.string.rescue_message))?.summary =
            localStorage.getPreferenceValue(R.string.rescue_message) ?: getStringFromFragment(
                R.string.default_empty
            )
        // The zoom entry has no fallback: it always shows getDefaultMapZoom as plain text.
        findPreference<Preference>(getStringFromFragment(R.string.seek_zoom))?.summary =
            localStorage.getDefaultMapZoom().toString()
    }

    /**
     * Returns early when the XML has no remove ads entry, so every branch below can assume the
     * preference exists.
     */
    fun updateAdPreference() {
        val pref =
            findPreference<Preference>(getStringFromFragment(R.string.remove_ads)) ?: return
        val state = advertViewer.state()
        when (state) {
            // Hidden when there is no ad removal state to show.
            AdRemovalState.AdRemovalNone -> pref.isVisible = false
            is AdRemovalState.AdRemovalActive -> {
                pref.isVisible = true
                pref.title = context?.getString(R.string.settings_remove_ads_title)
                pref.summary = context?.getString(
                    R.string.valid_for, state.expiry.inWholeHours.toInt()
                )
            }
            // While ads show: the offer to remove them for a rewarded ad.
            is AdRemovalState.AdRemovalOffer -> {
                // The offer's duration is shown in whole hours, truncated the same way.
                pref.isVisible = true
                pref.title = context?.getString(R.string.settings_remove_ads_offer)
                pref.summary = context?.getString(R.string.remove_ads_offer_summary, state.duration.inWholeHours.toInt())
            }
        }
    }

    /**
     * Runs in lifecycleScope, so the work is cancelled when the fragment's lifecycle is destroyed.
     * PreferenceClickHandler finishes before the when runs, because onClick is awaited first.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        lifecycleScope.launch {
            // The interstitial check (not for remove ads) and the map zoom dialog.
            PreferenceClickHandler(preference, this@SettingsFragment).onClick()
            // Keys with no branch here, such as seek_zoom, remove_ads, version_name and the four
            // keys from the loop, get no action from this when.
            when (preference.key) {
                getStringFromFragment(R.string.about_us) -> showFragment(
                    Screen.AboutFragment(Unit),
                    null
                )
                getStringFromFragment(R.string.manage_subscription) -> showFragment(
                    Screen.PlayStoreSubscriptions(Unit),
                    null
                )
                getStringFromFragment(R.string.privacy_policy) -> showFragment(
                    Screen.PrivacyPolicyFragment(Unit),
                    null
                )
                getStringFromFragment(R.string.licenses) -> showFragment(
                    Screen.LicensesFragment(
                        Unit
                    ), null
                )
                getStringFromFragment(R.string.log) -> showFragment(
                    Screen.LogViewerFragment(Unit),
                    null
                )
                getStringFromFragment(R.string.send_feedback) -> showFragment(
                    Screen.SendFeedbackConfirmationDialog(
                        Unit
                    ), null
                )

                getStringFromFragment(R.string.rate_us) -> showFragment(
                    Screen.RateMyAppDialog(Unit),
                    null
                )
                // Both rescue dialogs receive the clicked key. Their results come back through the
                // listeners registered in onCreatePreferences.
                getStringFromFragment(R.string.rescue_phone_number) -> showFragment(
                    Screen.RescuePhoneNumberDialog(
                        RescueMessageArgs(
                            preference.key
                        )
                    ), null
                )
                getStringFromFragment(R.string.rescue_message) -> showFragment(
                    Screen.RescueMessageDialog(
                        RescueMessageArgs(
                            preference.key
                        )
                    ), null
                )
                getStringFromFragment(R.string.t_and_c) -> showFragment(
                    Screen.TermsAndConsditionsFragment(
                        Unit
                    ), null
                )

                getStringFromFragment(R.string.purchase_premium) -> showFragment(
                    Screen.PurchaseDialog(
                        Unit
                    ), null
                )

                getStringFromFragment(R.string.share) -> intentGenerator.launchShareIntent(
                    requireContext()
                )

                getStringFromFragment(R.string.privacy_options) -> {
                    advertViewer.showPrivacyOptionsForm(requireActivity())
                }

                // The cache reports the clear through onCacheChanged, which then redraws the size
                // summary.
                getStringFromFragment(R.string.clear_cache_and_downloads) -> {
                    locationReader.elevationCache.clearAll()
                }
            }
        }
        // Returns true at once, before the coroutine runs, so the click is always marked handled
        // even if no branch matches.
        return true
    }

    /**
     * The changed key is ignored, and every summary and billing entry is recomputed on each write.
     */
    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences,
        key: String?
    ) {
        updateSummaries()
        updateBillingPreferences()
        localStorage.reportUserProperties()
    }

    /**
     * A purchase can change the ad removal state, so only the remove ads entry is redrawn.
     */
    override fun onPurchaseChanged() {
        updateAdPreference()
    }
}
