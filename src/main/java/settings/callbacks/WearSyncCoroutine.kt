package settings.callbacks

import app.ui.util.getStringFromFragment
import app.ui.util.showErrorMessageFragment
import app.ui.util.showInfoMessageFragment
import app.ui.util.showSuccessMessageFragment
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.settings.SettingsFragment
import kotlinx.coroutines.coroutineScope
import wear.connectivity.NoWearNodes
import wear.connectivity.WearMessagesReceived
import wear.connectivity.WearNodeFound
import wear.connectivity.WearNodesError

suspend fun SettingsFragment.syncWearDevices(): Unit =
    coroutineScope {
        // Each node-check outcome gets its own message, and only WearNodeFound sends anything.
        when (val result = wearManager.nodeChecker.check()) {
            is WearNodesError -> (getStringFromFragment(R.string.app_watch_sync_pref_no_nodes_error, this@syncWearDevices))
                .let { showErrorMessageFragment(it, result.error) }

            NoWearNodes ->
                showInfoMessageFragment(getStringFromFragment(R.string.app_watch_sync_pref_no_nodes, this@syncWearDevices))

            is WearNodeFound -> {
                val filesContent = result.content
                // send returns a Result, so a failure becomes an error message and does not throw
                // here.
                wearManager.send(filesContent)
                    .onSuccess {
                        showInfoMessageFragment(getStringFromFragment(R.string.app_watch_sync_message_sent, this@syncWearDevices))
                    }
                    .onFailure {
                        (getStringFromFragment(R.string.app_watch_sync_sending_error, this@syncWearDevices))
                            .let { message -> showErrorMessageFragment(message, it) }
                    }
            }

            is WearMessagesReceived ->
                showSuccessMessageFragment(getStringFromFragment(R.string.app_watch_sync_pref_messages_received, this@syncWearDevices))
        }

    }
