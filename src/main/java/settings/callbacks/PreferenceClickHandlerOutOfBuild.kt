/*
 * Branches of a settings click handler. Each branch compares a preference key string, read through
 * getStringFromFragment, with the clicked entry and then acts through the settings fragment.
 * Several branches build an implicit intent, wrap it in a chooser titled from a string resource
 * and start it from the fragment. Others launch a coroutine on a lifecycle scope, or open a choice
 * dialog seeded with the stored value. The contact and privacy-options branches do nothing when no
 * activity is at hand.
 */
package settings.callbacks

// First-commit branches of PreferenceClickHandler.kt written for another version of the settings
// screen, kept as they stood; not built. Their targets are in no file (locationSourcesCoroutine,
// openSubscriptions, contactUs, onWatchRequested, showChoiceDialog, the elevation cache snapshot),
// or the built fragment's own entries do their jobs (privacy policy, share and rate the app,
// privacy options, clear the cache; location source, subscriptions, feedback, map type, coordinate
// and altitude units). The system settings, more apps, account, watch install and remove-ads
// branches are built in PreferenceClickHandler.kt.
import advert.viewer.AdvertViewerPresenter
import advert.showPrivacyOptionsForm
import app.analytics.Analytics
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.AppEnvironment
import choice.showChoiceDialog
import com.google.android.gms.internal.play_billing.B_2
import helpers.contactUs
import helpers.showErrorMessageFragment
import tracking.ActivityTracker
            getStringFromFragment(R.string.settings_location_sources_key, settingsFragment) -> {
                // The coroutine is scoped to the fragment's lifecycle, so it is cancelled if the
                // fragment is destroyed before it finishes.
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
                // The fragment's activity is null while it is detached, so the call is skipped
                // then.
                if (activity != null) {
                    contactUs(activity, null)
                }
            }

            getStringFromFragment(R.string.settings_privacy_policy_key, settingsFragment) -> {
                B_2.n(Analytics.instance, "PrivacyPolicyClick")
                val shareIntents = settingsFragment.shareIntents()
                val viewIntent = Intent()
                viewIntent.action = Intent.ACTION_VIEW
                viewIntent.data = Uri.parse("https://company.example/legal/privacy/app")
                // The chooser makes the user pick which app opens the page, so a default handler
                // does not take it silently.
                val intent = Intent.createChooser(viewIntent, shareIntents.context.getString(2132017392))
                startActivityFromFragment(settingsFragment, intent)
            }

            getStringFromFragment(R.string.settings_share_app_key, settingsFragment) -> {
                B_2.n(Analytics.instance, "ShareAppClick")
                val shareIntents = settingsFragment.shareIntents()
                val context = shareIntents.contextHolder.value as Context
                // The subject joins two string resources with a space. The text puts one more
                // resource before the subject's first string and another after it, then ends with
                // the share link after a colon.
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
                // The market-scheme link carries the app's package name as its id, so the store
                // opens this app's own listing.
                val link = "market://details?id=" + (shareIntents.environment as AppEnvironment).packageName
                val viewIntent = Intent()
                viewIntent.action = Intent.ACTION_VIEW
                viewIntent.data = Uri.parse(link)
                val intent = Intent.createChooser(viewIntent, shareIntents.context.getString(2132017392))
                startActivityFromFragment(settingsFragment, intent)
            }

            getStringFromFragment(R.string.settings_google_map_map_type_key, settingsFragment) -> {
                // This coroutine runs on the lifecycle scope of the lifecycle owner held by the
                // wear manager's environment, not on the fragment's, so its life follows that
                // owner.
                val wearManager = settingsFragment.wearManager
                (wearManager.environment as AppEnvironment).lifecycleOwner.lifecycleScope.launch {
                    wearManager.onWatchRequested()
                }
            }

            getStringFromFragment(R.string.settings_preferred_coordinate_format_key, settingsFragment) -> {
                // The preference's own key both selects the entries to list and reads the saved
                // value, which is null when nothing has been saved yet.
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
                // Same dialog as the coordinate format branch, with its own title and button
                // strings and 3 in place of 1 as the sixth argument.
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
                // The form is hosted by the activity ActivityTracker reports, not by the
                // fragment's own; when none is tracked, the click does nothing further.
                val activity = ActivityTracker.currentActivity()
                if (activity != null) {
                    // The form is shown inside a coroutine on that activity's lifecycle scope, so
                    // the work ends when the activity is destroyed.
                    activity.lifecycleScope.launch {
                        showPrivacyOptionsForm(activity)
                    }
                }
            }

            getStringFromFragment(R.string.settings_clear_elevation_cache_key, settingsFragment) -> {
                B_2.n(Analytics.instance, "ClearElevationCacheClick")
                val locationReaderManager = settingsFragment.locationReaderManager()
                val mapBetter = settingsFragment.locationReaderManager().elevationCache.snapshot().keys
                // exceptionOrNull gives the exception of a failed Result and null on success, so
                // only a failure leads to the error message below.
                val er = locationReaderManager.addElevationSources(mapBetter).exceptionOrNull()
                if (er != null) {
                    // The error screen gets both the readable message and the exception itself.
                    showErrorMessageFragment(
                        settingsFragment,
                        getStringFromFragment(R.string.gps_error_message_clearing_elevation_cache, settingsFragment),
                        er
                    )
                }
            }
