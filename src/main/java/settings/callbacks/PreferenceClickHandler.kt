package settings.callbacks

import advert.viewer.AdvertViewerPresenter
import advert.showPrivacyOptionsForm
import app.analytics.Analytics
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import app.AppEnvironment
import choice.showChoiceDialog
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.google.android.gms.internal.play_billing.B_2
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.settings.SettingsFragment
import app.location.LatLng2
import helpers.contactUs
import helpers.getStringFromFragment
import helpers.showErrorMessageFragment
import helpers.startActivityFromFragment
import kotlinx.coroutines.launch
import app.dialogs.MapDialog
import tracking.ActivityTracker

/**
 * Handles a click on one settings preference by matching its key against key strings read from
 * resources at click time. A key that matches no branch does nothing beyond the interstitial
 * check.
 */
class PreferenceClickHandler(
    private val preference: Preference,
    private val settingsFragment: SettingsFragment
) {
    suspend fun onClick() {
        // The remove-ads click skips the interstitial, so buying ad removal never shows an ad
        // first. Every other key runs the check, including keys that no branch handles.
        if (preference.key != getStringFromFragment(R.string.ads_remove_ad_preference_key, settingsFragment)) {
            settingsFragment.billingManager().showInterstitialAdIfNeeded()
        }
        // The branch conditions are not constants, so they are checked top to bottom and the first
        // match wins. Two key resources with the same text would make the later branch
        // unreachable.
        when (preference.key) {
            getStringFromFragment(R.string.settings_open_system_location_settings_key, settingsFragment) -> {
                B_2.n(Analytics.instance, "DeviceSettingsClick")
                settingsFragment.shareIntents()
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivityFromFragment(settingsFragment, intent)
            }

            getStringFromFragment(R.string.settings_location_sources_key, settingsFragment) -> {
                // This is launched in the fragment's lifecycleScope, so onClick returns without
                // waiting and the work is cancelled when that scope ends.
                settingsFragment.lifecycleScope.launch {
                    settingsFragment.locationSourcesCoroutine()
                }
            }

            getStringFromFragment(R.string.settings_preferences_key, settingsFragment) -> {
                B_2.n(Analytics.instance, "OpenSubscriptionsClick")
                settingsFragment.routeNavigator().openSubscriptions()
            }

            getStringFromFragment(R.string.settings_contact_us_key, settingsFragment) -> {
                B_2.n(Analytics.instance, "ContactUsClick")
                val activity = settingsFragment.activity
                // The activity is null once the fragment is detached, and the click is then
                // ignored.
                if (activity != null) {
                    contactUs(activity, null)
                }
            }

            getStringFromFragment(R.string.settings_more_apps_key, settingsFragment) -> {
                B_2.n(Analytics.instance, "MoreAppsClick")
                val shareIntents = settingsFragment.shareIntents()
                val viewIntent = Intent()
                viewIntent.action = Intent.ACTION_VIEW
                viewIntent.data = Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")
                // The chooser wraps the view intent so the user picks which app opens the link.
                val intent = Intent.createChooser(viewIntent, shareIntents.context.getString(2132017392))
                startActivityFromFragment(settingsFragment, intent)
            }

            getStringFromFragment(R.string.settings_privacy_policy_key, settingsFragment) -> {
                B_2.n(Analytics.instance, "PrivacyPolicyClick")
                val shareIntents = settingsFragment.shareIntents()
                val viewIntent = Intent()
                viewIntent.action = Intent.ACTION_VIEW
                viewIntent.data = Uri.parse("https://company.example/legal/privacy/app")
                val intent = Intent.createChooser(viewIntent, shareIntents.context.getString(2132017392))
                startActivityFromFragment(settingsFragment, intent)
            }

            getStringFromFragment(R.string.settings_share_app_key, settingsFragment) -> {
                B_2.n(Analytics.instance, "ShareAppClick")
                val shareIntents = settingsFragment.shareIntents()
                // The cast throws ClassCastException if the holder's value is not a Context.
                val context = shareIntents.contextHolder.value as Context
                val subject = context.getString(2132017251) + " " + context.getString(2132018132)
                val text = context.getString(2132018130) + " " + context.getString(2132017251) + " " +
                    context.getString(2132018131) + ": https://app-share.example/share-a"
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                sendIntent.putExtra(Intent.EXTRA_TEXT, text)
                val intent = Intent.createChooser(sendIntent, shareIntents.context.getString(2132017392))
                startActivityFromFragment(settingsFragment, intent)
            }

            getStringFromFragment(R.string.settings_rate_app_key, settingsFragment) -> {
                B_2.n(Analytics.instance, "RateUsClick")
                val shareIntents = settingsFragment.shareIntents()
                val link = "market://details?id=" + (shareIntents.environment as AppEnvironment).packageName
                val viewIntent = Intent()
                viewIntent.action = Intent.ACTION_VIEW
                viewIntent.data = Uri.parse(link)
                val intent = Intent.createChooser(viewIntent, shareIntents.context.getString(2132017392))
                startActivityFromFragment(settingsFragment, intent)
            }

            getStringFromFragment(R.string.settings_account_key, settingsFragment) -> {
                B_2.n(Analytics.instance, "AccountClick")
                settingsFragment.routeNavigator().navigate(R.id.account, bundleOf())
            }

            getStringFromFragment(R.string.settings_wearable_install_key, settingsFragment) -> {
                B_2.n(Analytics.instance, "InstallAppOnWatchClick")
                settingsFragment.lifecycleScope.launch {
                    settingsFragment.wearSyncCoroutine()
                }
            }

            getStringFromFragment(R.string.settings_google_map_zoom_level_key, settingsFragment) -> {
                val navigator = settingsFragment.routeNavigator()
                val zoom = navigator.localStorage.mapZoom()
                // A fixed default coordinate is used when no current location is known, so the
                // dialog always gets a latLng.
                val latLng = navigator.dialogHelper.locationState.currentLocation?.coordinate?.latLng
                    ?: LatLng2(40.705704, -73.99636)
                val fragment = navigator.fragment
                val bundle = bundleOf("zoom" to zoom, "latLng" to latLng)
                // Nothing is shown when the fragment is not added, because parentFragmentManager
                // throws for an unattached fragment.
                if (fragment.isAdded) {
                    val fragmentManager = fragment.parentFragmentManager
                    // Falls back to the fragment itself when its view does not exist
                    val lifecycleOwner = runCatching { fragment.viewLifecycleOwner }.getOrDefault(fragment)
                    // Reuse a dialog that is already shown, otherwise create one with the map state
                    val existing = fragmentManager.findFragmentByTag("MapZoomDialog") as MapDialog?
                    if (existing != null) {
                        // The existing dialog keeps its own arguments, so the zoom and latLng read
                        // above are not passed to it.
                        existing.showDialog(fragmentManager, lifecycleOwner, "MapZoomDialog")
                    } else {
                        // The dialog is built through its no-argument constructor. Its arguments
                        // are set before showDialog so the dialog can read them.
                        MapDialog::class.java.getDeclaredConstructor().newInstance().apply {
                            arguments = bundle
                            showDialog(fragmentManager, lifecycleOwner, "MapZoomDialog")
                        }
                    }
                }
            }

            getStringFromFragment(R.string.settings_google_map_map_type_key, settingsFragment) -> {
                val wearManager = settingsFragment.wearManager
                (wearManager.environment as AppEnvironment).lifecycleOwner.lifecycleScope.launch {
                    wearManager.onWatchRequested()
                }
            }

            getStringFromFragment(R.string.ads_remove_ad_preference_key, settingsFragment) -> {
                B_2.n(Analytics.instance, "RemoveAdsClick")
                val billingManager = settingsFragment.billingManager()
                (billingManager as AdvertViewerPresenter).updateConsentCallback(isPersonalizedAds = true) {
                    settingsFragment.billingManager()
                        .purchasePersonalizedProduct()
                }
            }

            getStringFromFragment(R.string.settings_preferred_coordinate_format_key, settingsFragment) -> {
                val key: String = preference.key
                val title = getStringFromFragment(2132018157, settingsFragment)
                val positiveText = getStringFromFragment(2132017871, settingsFragment)
                showChoiceDialog(
                    settingsFragment,
                    settingsFragment.preferenceEntries(key),
                    title,
                    positiveText,
                    settingsFragment.preferences().getString(key, null),
                    1,
                    extras = bundleOf()
                )
            }

            getStringFromFragment(R.string.settings_preferred_altitude_format_key, settingsFragment) -> {
                val key: String = preference.key
                val title = getStringFromFragment(2132018158, settingsFragment)
                val positiveText = getStringFromFragment(2132018074, settingsFragment)
                showChoiceDialog(
                    settingsFragment,
                    settingsFragment.preferenceEntries(key),
                    title,
                    positiveText,
                    settingsFragment.preferences().getString(key, null),
                    3,
                    extras = bundleOf()
                )
            }

            getStringFromFragment(R.string.privacy_option_preference_key, settingsFragment) -> {
                B_2.n(Analytics.instance, "PrivacyOptionsClick")
                settingsFragment.billingManager()
                // This uses the tracked current activity rather than the fragment's. When it is
                // null, no form is shown.
                val activity = ActivityTracker.currentActivity()
                if (activity != null) {
                    activity.lifecycleScope.launch {
                        showPrivacyOptionsForm(activity)
                    }
                }
            }

            getStringFromFragment(R.string.settings_clear_elevation_cache_key, settingsFragment) -> {
                B_2.n(Analytics.instance, "ClearElevationCacheClick")
                val locationReaderManager = settingsFragment.locationReaderManager()
                val mapBetter = settingsFragment.locationReaderManager().elevationCache.snapshot().keys
                // Only a failure result is reported to the user; a success shows nothing.
                val er = locationReaderManager.addElevationSources(mapBetter).exceptionOrNull()
                if (er != null) {
                    showErrorMessageFragment(
                        settingsFragment,
                        getStringFromFragment(R.string.gps_error_message_clearing_elevation_cache, settingsFragment),
                        er
                    )
                }
            }
        }
    }
}
