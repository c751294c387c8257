package app.settings

import androidx.fragment.app.FragmentActivity
import app.display.DisplayLambda
import app.files.AppSettings
import app.lifecycle2.AppLifecycleTracker
import app.tasks.Component
import app.tasks.ExecutionState
import app.lifecycle2.SettingsStore
import wear.connectivity.WearConnectivity

class StorageSettings(activity: FragmentActivity, wear: WearConnectivity, localStorage: AppSettings, settingsStore: AppLifecycleTracker) : Component {
    val activity: FragmentActivity = activity
    val wear: WearConnectivity = wear
    val localStorage: AppSettings = localStorage
    val settingsStore: SettingsStore = settingsStore

    var pendingValue: String? = null

    override suspend fun resolveState(activity: FragmentActivity): ExecutionState {
        // Copied once so the null check and the value handed to DisplayLambda are the same, even
        // if LocalStorageCoroutine writes the property meanwhile.
        val pendingValue = this.pendingValue
        if (pendingValue == null) {
            return ExecutionState.Idle
        } else {
            // Kind 3 of DisplayLambda receives this object and the pending id.
            return ExecutionState.DisplayingData(DisplayLambda(this, 3, pendingValue))
        }
    }
}
