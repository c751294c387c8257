/*
 * Handles a click on one settings preference by comparing its key with string resources resolved
 * through the settings fragment and running the first matching action. Each branch works through
 * the fragment: its advert viewer, routing, lifecycle scope and helper methods. A key that matches
 * no branch does nothing beyond the interstitial check.
 */
package settings.callbacks

import advert.viewer.AdvertViewerPresenter
import app.analytics.Analytics
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.settings.SettingsFragment
import app.location.LatLng2
import app.ui.util.getStringFromFragment
import app.dialogs.MapDialog
import app.ui.util.MiscHelpers.startActivityFromFragment
import kotlinx.coroutines.launch

class PreferenceClickHandler(
    private val preference: Preference,
    private val settingsFragment: SettingsFragment
) {
    suspend fun onClick() {
        // Every key except the remove-ads one goes through the interstitial check before its own
        // action runs, so the ad attempt always comes first.
        if (preference.key != getStringFromFragment(R.string.remove_ads, settingsFragment)) {
            settingsFragment.advertViewer.showInterstitialAdIfNeeded()
        }
        // Branches are tested in order by string equality, so if two resources resolve to the same
        // text, only the earlier branch runs.
        when (preference.key) {
            getStringFromFragment(R.string.settings_open_system_location_settings_key, settingsFragment) -> {
                Analytics.instance.logEvent("DeviceSettingsClick")
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivityFromFragment(settingsFragment, intent)
            }

            getStringFromFragment(R.string.settings_more_apps_key, settingsFragment) -> {
                Analytics.instance.logEvent("MoreAppsClick")
                val viewIntent = Intent()
                viewIntent.action = Intent.ACTION_VIEW
                viewIntent.data = Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")
                // The chooser lets the user pick the app that handles the view intent; its title
                // is read from a resource id written as a raw number.
                val intent = Intent.createChooser(viewIntent, settingsFragment.getString(2132017392))
                startActivityFromFragment(settingsFragment, intent)
            }

            getStringFromFragment(R.string.seek_zoom, settingsFragment) -> {
                val navigator = settingsFragment.routing
                // The stored zoom and the chosen coordinate go into the bundle under the keys
                // "zoom" and "latLng", which becomes the new dialog's arguments.
                val zoom = navigator.localStorage.mapZoom()
                val latLng = navigator.dialogHelper.lastLocation?.coordinate?.latLng
                    ?: LatLng2(40.705704, -73.99636)
                val fragment = navigator.fragment
                val bundle = bundleOf("zoom" to zoom, "latLng" to latLng)
                // A detached fragment has no parent manager, and reading parentFragmentManager
                // would throw, so the click is ignored.
                if (fragment.isAdded) {
                    val fragmentManager = fragment.parentFragmentManager
                    // Falls back to the fragment itself when its view does not exist
                    val lifecycleOwner = runCatching { fragment.viewLifecycleOwner }.getOrDefault(fragment)
                    // Reuse a dialog that is already shown, otherwise create one with the map state
                    val existing = fragmentManager.findFragmentByTag("MapZoomDialog") as MapDialog?
                    if (existing != null) {
                        // An existing dialog is shown again without the new bundle, so it keeps
                        // the zoom and location from its earlier arguments.
                        existing.show(fragmentManager, lifecycleOwner, "MapZoomDialog")
                    } else {
                        // The dialog is built through its no-argument constructor, and its
                        // arguments are set before show so they are present when it is attached.
                        MapDialog::class.java.getDeclaredConstructor().newInstance().apply {
                            arguments = bundle
                            show(fragmentManager, lifecycleOwner, "MapZoomDialog")
                        }
                    }
                }
            }

            getStringFromFragment(R.string.settings_account_key, settingsFragment) -> {
                Analytics.instance.logEvent("AccountClick")
                // Opens the account destination with an empty argument bundle.
                settingsFragment.routing.navigate(R.id.account, bundleOf())
            }

            getStringFromFragment(R.string.settings_wearable_install_key, settingsFragment) -> {
                Analytics.instance.logEvent("InstallAppOnWatchClick")
                // The sync runs in the fragment's lifecycle scope, so onClick returns without
                // waiting and the work is cancelled if the fragment is destroyed.
                settingsFragment.lifecycleScope.launch {
                    settingsFragment.syncWearDevices()
                }
            }

            getStringFromFragment(R.string.remove_ads, settingsFragment) -> {
                Analytics.instance.logEvent("RemoveAdsClick")
                val billingManager = settingsFragment.advertViewer
                // The rewarded remove-ads ad; once it closes, the row shows what it earned.
                (billingManager as AdvertViewerPresenter).updateConsent(shouldShow = true) {
                    settingsFragment.updateAdPreference()
                }
            }
        }
    }
}
