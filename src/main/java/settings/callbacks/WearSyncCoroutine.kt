package settings.callbacks

import app.ui.util.getStringFromFragment
import app.ui.util.showErrorMessage
import app.ui.util.showInfoMessage
import app.ui.util.showSuccessMessage
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.settings.SettingsFragment
import kotlinx.coroutines.coroutineScope
import wear.connectivity.NoWearNode
import wear.connectivity.WearAppMissing
import wear.connectivity.WearNodeReady
import wear.connectivity.WearStatusError

/** The settings' watch install: a connected watch without the app gets the app's store page opened on it. */
suspend fun SettingsFragment.syncWearDevices(): Unit =
    coroutineScope {
        // Each watch status gets its own message, and only a watch without the app is sent anything.
        when (val result = wearManager.getStatus()) {
            is WearStatusError -> (getStringFromFragment(R.string.app_watch_sync_pref_no_nodes_error, this@syncWearDevices))
                .let { showErrorMessage(it, result.error) }

            NoWearNode ->
                showInfoMessage(getStringFromFragment(R.string.app_watch_sync_pref_no_nodes, this@syncWearDevices))

            is WearAppMissing -> {
                val filesContent = result.nodeId
                // openAppStore returns a Result, so a failure becomes an error message and does not throw
                // here.
                wearManager.openAppStore(filesContent)
                    .onSuccess {
                        showInfoMessage(getStringFromFragment(R.string.app_watch_sync_message_sent, this@syncWearDevices))
                    }
                    .onFailure {
                        (getStringFromFragment(R.string.app_watch_sync_sending_error, this@syncWearDevices))
                            .let { message -> showErrorMessage(message, it) }
                    }
            }

            is WearNodeReady ->
                showSuccessMessage(getStringFromFragment(R.string.app_watch_sync_pref_messages_received, this@syncWearDevices))
        }

    }
