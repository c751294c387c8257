package app.settings

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.billing.SwitchedTask
import app.dialog.action.DialogAction
import app.files.AppSettings
import app.lifecycle2.AppLifecycleTracker
import app.lifecycle2.AppStartListener
import app.lifecycle2.AppStartResult
import app.lifecycle2.DisplayingData
import app.lifecycle2.Idle
import app.lifecycle2.SettingsStore
import app.lifecycle2.StartPriority
import kotlinx.coroutines.launch
import wear.connectivity.WearConnectivity

class StorageSettings(activity: FragmentActivity, wear: WearConnectivity, localStorage: AppSettings, settingsStore: AppLifecycleTracker) : AppStartListener {
    val activity: FragmentActivity = activity
    val wear: WearConnectivity = wear
    val localStorage: AppSettings = localStorage
    val settingsStore: SettingsStore = settingsStore

    var pendingValue: String? = null

    /**
     * Registers the install prompt as an app start listener, finds a watch to offer the app to
     * whenever the activity is started, and opens the store page on the watch when the prompt is
     * confirmed.
     */
    fun settingsSystem() {
        (settingsStore as AppLifecycleTracker).addAppStartListener(this, StartPriority(0.5))
        activity.supportFragmentManager.setFragmentResultListener("ConfirmOpenOnWatchDialog", activity) { _, bundle ->
            @Suppress("DEPRECATION")
            if (bundle.getParcelable<DialogAction>("baseDialogAction") == DialogAction.PositiveAction) {
                activity.lifecycleScope.launch { wear.openAppStore(bundle.getString("nodeId")) }
            }
        }
        activity.lifecycleScope.launch { StartedObserverCoroutine(activity, this@StorageSettings).invoke(this) }
    }

    override suspend fun start(activity: FragmentActivity): AppStartResult {
        // Copied once so the null check and the value handed to DisplayLambda are the same, even
        // if LocalStorageCoroutine writes the property meanwhile.
        val pendingValue = this.pendingValue
        if (pendingValue == null) {
            return Idle
        } else {
            // Case 3 of SwitchedTask receives this object and the pending id.
            return DisplayingData { SwitchedTask(this, 3, pendingValue)() }
        }
    }
}
