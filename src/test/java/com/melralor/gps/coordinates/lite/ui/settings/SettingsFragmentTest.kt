/*
 * Tests the settings screen through MainActivity, which the base class opens and keeps a
 * controller for. Each test moves to settings through the bottom navigation and then works single
 * preferences, their dialogs, and what they change in storage and in other parts of the app.
 * Dialog answers are given by button clicks or by posting fragment results directly. Background
 * work is awaited by running the main looper in short rounds. Shared state such as billing
 * purchases, the elevation tile cache and consent preferences is set directly, mostly before the
 * screen opens.
 */
package com.melralor.gps.coordinates.lite.ui.settings

import android.Manifest
import android.app.Activity
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.Button
import android.widget.TextView
import advert.viewer.AdvertViewerPresenter
import androidx.fragment.app.DialogFragment
import app.about.LegalFragment
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.melralor.gps.coordinates.lite.ui.MainActivity
import com.quanoria.android.apps.auth.lib.android.ui.entry.EntryFragment
import di.ServiceLocator
import android.bluetooth.BluetoothManager
import android.content.Context
import app.billing.BillingFacadeTest
import app.billing.BillingRepository
import android.content.Intent
import androidx.core.os.bundleOf
import app.dialog.action.DialogAction
import app.dialogs.MapDialog
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.data.DispatchHolder
import app.dialog.action.InputDialogFragment
import app.elevation2.ElevationTileCache
import app.location.LatLngTile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import app.files.AppSettings
import app.filter.store.FilterStore
import app.location.DistanceUnit
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.MainActivityScreenTest
import compass.CompassSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import terrain.TerrainRadar

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest : MainActivityScreenTest() {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** MainActivity, moved to the settings screen by its bottom navigation. */
    private fun open(): SettingsFragment {
        // openMainActivity comes from MainActivityScreenTest, which also keeps the controller used
        // later to destroy the activity.
        val activity = openMainActivity()
        idle()
        activity.viewDB.bottomNavigationView.selectedItemId = R.id.settingsFragment
        idle()
        // The settings screen is the primary fragment of the navigation host's child manager, not
        // of the activity's manager.
        return activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as SettingsFragment
    }

    @Test
    fun theScreenListsItsPreferencesAndAUnitChangeReachesTheSettingsAndTheActivitysUnits() {
        val screen = open()
        // Six keys are checked for presence only, looked up by their string resource values.
        for (key in listOf(R.string.settings_distance_unit, R.string.location_provider_key, R.string.keep_screen_on,
                R.string.rescue_phone_number, R.string.clear_cache_and_downloads, R.string.about_us)) {
            assertNotNull(screen.findPreference(screen.getString(key)))
        }
        // The test expects the value "2" to mean miles, both in local storage and in the two
        // singletons checked below.
        screen.findPreference<ListPreference>(screen.getString(R.string.settings_distance_unit))!!.value = "2"
        idle()
        assertEquals(DistanceUnit.Mile, screen.localStorage.getDistanceUnit(R.string.settings_distance_unit))
        assertEquals(DistanceUnit.Mile, CompassSource.instance.targetPoint)
        assertEquals(DistanceUnit.Mile, TerrainRadar.instance.formatter)
    }

    private fun SettingsFragment.pref(key: Int) = findPreference<Preference>(getString(key))!!

    /** Idles the main looper until [done] holds (work that hops to IO and back), for two seconds at most. */
    private fun idleUntil(done: () -> Boolean) {
        // Checks before each round, so it returns at once if done already holds. Otherwise it runs
        // up to 200 rounds of idle and a 10 ms sleep, and ends silently on time-out.
        repeat(200) { if (done()) return; idle(); Thread.sleep(10) }
    }

    @Test
    fun clearCacheEmptiesTheElevationCacheAndShowsTheNewSize() {
        val cache = ElevationTileCache.getInstance()
        // The cache is emptied on the IO dispatcher first so that the only tile on disk is the one
        // written next.
        runBlocking(Dispatchers.IO) { cache.clearAll() }
        // Writes 2 × 1024 × 1024 zero bytes as the tile file for 47, 8, which the summary is
        // expected to show as 2 MB.
        DispatchHolder.getHgtFile(LatLngTile(47, 8, true, true)).getOrThrow().writeBytes(ByteArray(2 * 1024 * 1024))
        val screen = open()
        val clear = screen.pref(R.string.clear_cache_and_downloads)
        assertEquals("2 MB", clear.summary)

        clear.performClick()
        // The summary changes only after the clearing work completes, so the looper is run until
        // it reads 0 MB.
        idleUntil { clear.summary == "0 MB" }
        assertTrue(cache.diskTileSizes().isEmpty())
        assertEquals("0 MB", clear.summary)
    }

    /** Types [text] in the rescue number dialog and confirms it. */
    private fun SettingsFragment.enterRescueNumber(text: String) {
        pref(R.string.rescue_phone_number).performClick()
        idle()
        // The dialog is found by its tag in the settings fragment's child manager; the text goes
        // into its edit box and the positive button confirms it.
        val dialog = (childFragmentManager.findFragmentByTag("RescuePhoneNumberDialog") as InputDialogFragment).dialog as AlertDialog
        dialog.findViewById<EditText>(R.id.editText)!!.setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun theRescueNumberDialogStoresAndShowsTheNumberAndABlankEntryClearsIt() {
        val screen = open()
        // The spaces around the number are expected to be trimmed before it is stored and shown.
        screen.enterRescueNumber(" 112 ")
        assertEquals("112", screen.localStorage.getPreferenceValue(R.string.settings_sos_phone_number))
        assertEquals("112", screen.pref(R.string.rescue_phone_number).summary)

        // An all-blank entry removes the stored number, and the summary falls back to the default
        // empty text.
        screen.enterRescueNumber("   ")
        assertNull(screen.localStorage.getPreferenceValue(R.string.settings_sos_phone_number))
        assertEquals(screen.getString(R.string.default_empty), screen.pref(R.string.rescue_phone_number).summary)
    }

    @Test
    fun privacyOptionsAndRemoveAdsShowOnlyOnceConsentWasGiven() {
        val consent = RuntimeEnvironment.getApplication().getSharedPreferences("user-messaging-platform", Context.MODE_PRIVATE)
        // commit writes synchronously, so the value is in place before the screen opens.
        consent.edit().putInt("consentStatus", 1).commit()
        assertFalse(open().pref(R.string.privacy_options).isVisible)
        // The first activity is destroyed so the second open builds a fresh screen that reads the
        // changed consent value.
        controller!!.pause().stop().destroy()

        consent.edit().putInt("consentStatus", 3).commit()
        val screen = open()
        assertTrue(screen.pref(R.string.privacy_options).isVisible)
        // Ads may then be removed by a rewarded ad, for the configured 24 hours.
        val removeAds = screen.pref(R.string.remove_ads)
        assertTrue(removeAds.isVisible)
        assertEquals("Remove ads: Watch an ad to remove ads for 24 h", "${removeAds.title}: ${removeAds.summary}")

        // A rewarded ad (served here) that the user watches to its reward; once its dialog closes, the row says so.
        (screen.advertViewer as AdvertViewerPresenter).rewardedController.loader.cache.ad = object : RewardedAd() {
            override var fullScreenContentCallback: FullScreenContentCallback? = null
            // show grants the reward and then reports the dismissal straight away, so the whole
            // rewarded flow finishes during the click.
            override fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
                listener.onUserEarnedReward(Unit)
                fullScreenContentCallback?.onAdDismissedFullScreenContent()
            }
        }
        // The cache already holds a ready ad, so the click can show it without loading one.
        removeAds.performClick()
        idle()
        (screen.requireActivity().supportFragmentManager.findFragmentByTag("RemoveAdsRewardedSuccessDialog") as DialogFragment).dismiss()
        idle()
        // The hours left, truncated: 23 once the first moment has passed.
        assertTrue("${removeAds.title}: ${removeAds.summary}".matches(Regex("Ads removed: Valid for 2[34] h")))
    }

    @Test
    fun theAccountEntryOpensSignInUnderItsTitleAndTheTermsDialogChecksTheBox() {
        // With no account set, the account entry leads to sign-in.
        ServiceLocator.accountRepository().update(null)
        val screen = open()
        val activity = screen.requireActivity() as MainActivity
        screen.pref(R.string.settings_account_key).performClick()
        idle()
        assertEquals(R.id.authEntryFragment, activity.navController.currentDestination!!.id)
        assertEquals("Sign in", activity.supportActionBar!!.title)
        val entry = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as EntryFragment

        entry.getBinding().authTermsText.performClick()
        idle()
        val terms = (entry.childFragmentManager.findFragmentByTag("AuthTermsDialog") as LegalFragment).requireDialog()
        val text = terms.findViewById<TextView>(R.id.legal_text)!!
        assertEquals("I accept the Terms of service\nand have read the Privacy policy", text.text.toString())
        // The two links are read from the text's URL spans, in the order they appear.
        assertEquals(listOf("https://developer.example/legal/terms/app", "https://developer.example/legal/privacy/app"),
            (text.text as Spanned).getSpans(0, text.length(), URLSpan::class.java).map { it.url })
        terms.findViewById<Button>(R.id.legal_accept)!!.performClick()
        idle()
        assertTrue(entry.getBinding().authTermsCheckBox.isChecked)
    }

    @Test
    fun theBluetoothChoiceListsThePairedDevicesAndShowsTheChosenOne() {
        val app = RuntimeEnvironment.getApplication()
        // Both permissions are granted so the app may list bonded devices, and the one device
        // named GPS Mouse is made the only bonded device.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        val device = adapter.getRemoteDevice("00:11:22:33:44:55").also { shadowOf(it).setName("GPS Mouse") }
        shadowOf(adapter).setBondedDevices(setOf(device))
        // Premium (set by test code) and the Bluetooth source show the choice.
        app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putString(app.getString(R.string.settings_location_reader), "2").commit()
        requireNotNull(BillingRepository.instance).purchases = listOf(BillingFacadeTest.paid())
        val screen = open()
        val choice = screen.pref(R.string.purchase_premium)
        assertTrue(choice.isVisible)
        choice.performClick()
        // The device list dialog may appear only after the looper has run a few rounds, so it is
        // awaited; its items argument holds the bonded devices' names.
        idleUntil { screen.childFragmentManager.findFragmentByTag("BluetoothDevicesNamesDialog") != null }
        val dialog = screen.childFragmentManager.findFragmentByTag("BluetoothDevicesNamesDialog")!!
        assertEquals(listOf("GPS Mouse"), dialog.requireArguments().getStringArrayList("items"))
        // The choice is answered by posting the dialog's result under its tag key with the
        // selected name, as the dialog itself would.
        dialog.parentFragmentManager.setFragmentResult("BluetoothDevicesNamesDialog", bundleOf("selectedValue" to "GPS Mouse"))
        idle()
        assertEquals("GPS Mouse", choice.summary)
    }

    @Test
    fun theZoomDialogSetsTheDefaultZoomAndShareSendsTheStorePage() {
        val screen = open()
        screen.pref(R.string.seek_zoom).performClick()
        idle()
        val zoomDialog = screen.parentFragmentManager.findFragmentByTag("MapZoomDialog")
        assertTrue(zoomDialog is MapDialog)
        // The zoom dialog's answer is posted as a fragment result on the manager that holds the
        // dialog, with a positive action and zoom 12; the summary shows the float as 12.0.
        zoomDialog!!.parentFragmentManager.setFragmentResult("MapZoomDialog", bundleOf("baseDialogAction" to DialogAction.PositiveAction, "zoom" to 12f))
        idle()
        assertEquals(12f, screen.localStorage.getDefaultMapZoom())
        assertEquals("12.0", screen.pref(R.string.seek_zoom).summary)

        screen.pref(R.string.share).performClick()
        idle()
        // The share preference starts a chooser whose wrapped intent's text must end with the
        // store page query for the app id.
        val chooser = shadowOf(screen.requireActivity()).nextStartedActivity
        val text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(text!!.endsWith("details?id=" + screen.lifecycleManager.appId))
    }
}
