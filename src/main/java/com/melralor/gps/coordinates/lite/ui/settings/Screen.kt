package com.melralor.gps.coordinates.lite.ui.settings

import android.bluetooth.BluetoothManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import androidx.core.content.edit
import androidx.core.os.bundleOf
import app.billing.BillingRepository
import app.dialog.action.DialogAction
import app.dialog.action.InputDialogFragment
import app.location.reader.LocationReaderManager
import app.ui.util.DialogHelper
import app.ui.util.startActivityFromFragment
import com.melralor.gps.coordinates.lite.R
import settings.callbacks.showBluetoothDevicesDialog

/** A page or dialog that the settings screen opens, with its arguments ([SettingsFragment.showFragment]). */
sealed class Screen<T>(val args: T) {
    class AboutFragment(args: Unit) : Screen<Unit>(args)
    class PlayStoreSubscriptions(args: Unit) : Screen<Unit>(args)
    class PrivacyPolicyFragment(args: Unit) : Screen<Unit>(args)
    class LicensesFragment(args: Unit) : Screen<Unit>(args)
    class LogViewerFragment(args: Unit) : Screen<Unit>(args)
    class SendFeedbackConfirmationDialog(args: Unit) : Screen<Unit>(args)
    class RateMyAppDialog(args: Unit) : Screen<Unit>(args)
    class RescuePhoneNumberDialog(args: RescueMessageArgs) : Screen<RescueMessageArgs>(args)
    class RescueMessageDialog(args: RescueMessageArgs) : Screen<RescueMessageArgs>(args)
    class TermsAndConsditionsFragment(args: Unit) : Screen<Unit>(args)
    /** The Bluetooth GPS device choice (a premium setting: shown with the Bluetooth source only). */
    class PurchaseDialog(args: Unit) : Screen<Unit>(args)
}

/** The preference key that a rescue dialog edits. */
data class RescueMessageArgs(val key: String)

internal fun SettingsFragment.getStringFromFragment(id: Int): String = app.ui.util.getStringFromFragment(id, this)

private fun SettingsFragment.openUrl(url: String) =
    startActivityFromFragment(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

/** Shows [screen]: a page in the browser or the store, or a dialog in the child fragment manager. */
suspend fun SettingsFragment.showFragment(screen: Screen<*>, bundle: Bundle?) {
    when (screen) {
        is Screen.AboutFragment -> DialogHelper.showDialog(
            this, "AboutDialog", getStringFromFragment(R.string.settings_about_title),
            "${getStringFromFragment(R.string.app_name)} ${lifecycleManager.versionName} (${lifecycleManager.versionCode})"
        )
        is Screen.PlayStoreSubscriptions ->
            openUrl("https://play.google.com/store/account/subscriptions?package=${lifecycleManager.appId}")
        is Screen.PrivacyPolicyFragment -> openUrl(requireNotNull(BillingRepository.instance).privacyPolicyUrl)
        is Screen.TermsAndConsditionsFragment -> openUrl(requireNotNull(BillingRepository.instance).termsUrl)
        is Screen.LicensesFragment -> DialogHelper.showDialog(
            this, "LicensesDialog", getStringFromFragment(R.string.settings_licenses_title),
            getStringFromFragment(R.string.settings_licenses_text)
        )
        // The readers' diagnostic report (the same one analytics receives).
        is Screen.LogViewerFragment -> DialogHelper.showDialog(
            this, "LogViewerDialog", getStringFromFragment(R.string.settings_log_title),
            locationReader.collectDebugInfo().entries.joinToString("\n") { "${it.key}: ${it.value}" }
        )
        is Screen.SendFeedbackConfirmationDialog ->
            startActivityFromFragment(firebaseManager.createFeedbackIntent("SettingsView"))
        is Screen.RateMyAppDialog -> openUrl("market://details?id=${lifecycleManager.appId}")
        is Screen.RescuePhoneNumberDialog -> showRescueDialog(screen.args, InputType.TYPE_CLASS_PHONE)
        is Screen.RescueMessageDialog ->
            showRescueDialog(screen.args, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
        is Screen.PurchaseDialog -> showBluetoothDevicesDialog()
    }
}

/** The paired Bluetooth devices' names; null when Bluetooth or its permission is missing. */
internal val SettingsFragment.bluetoothHandler: Lazy<List<String>?>
    get() = lazyOf(runCatching {
        requireContext().getSystemService(BluetoothManager::class.java)!!.adapter.bondedDevices.map { it.name }
    }.getOrNull())

private fun SettingsFragment.showRescueDialog(args: RescueMessageArgs, inputType: Int) {
    val title = findPreference<androidx.preference.Preference>(args.key)?.title?.toString().orEmpty()
    InputDialogFragment().apply {
        arguments = bundleOf(
            "title" to title, "hint" to title, "inputType" to inputType,
            "text" to localStorage.preferences.getString(args.key, null), "additionalArgs" to args.key
        )
    }.show(childFragmentManager, viewLifecycleOwner, dialogTagFor(args.key))
}

/**
 * Calls [onResult] with the text that the dialog under [tag] was confirmed with, after storing it
 * under the key the dialog edited. The dialog gives no text for a blank entry: the value is then
 * removed and the summary shows the empty placeholder.
 */
fun SettingsFragment.registerListener(tag: String, onResult: (String) -> Unit) =
    DialogHelper.registerBundleResultListener(this, tag) { _, bundle ->
        @Suppress("DEPRECATION")
        if (bundle.getParcelable<DialogAction>("baseDialogAction") == DialogAction.PositiveAction) {
            val key = bundle.getString("additionalArgs")
            val text = bundle.getString("text")
            localStorage.preferences.edit(commit = true) { if (text == null) remove(key) else putString(key, text) }
            onResult(text ?: getStringFromFragment(R.string.default_empty))
        }
    }
