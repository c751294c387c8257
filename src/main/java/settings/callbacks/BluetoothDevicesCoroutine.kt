/*
 * Shows the Bluetooth device list in a selection dialog on the settings screen. It waits for the
 * permission result first, then reads the current list. An empty list shows an info message
 * instead. Otherwise the list is passed in a bundle, together with a title, to a dialog that is
 * shown under a fixed tag in the fragment's child fragment manager.
 */
package settings.callbacks

import androidx.core.os.bundleOf
import app.dialogs.SelectionDialog as BluetoothDevicesNamesDialog
import app.ui.util.getStringFromFragment
import app.ui.util.showInfoMessage
import com.melralor.gps.coordinates.lite.ui.settings.bluetoothHandler
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.settings.SettingsFragment
import kotlinx.coroutines.coroutineScope

suspend fun SettingsFragment.showBluetoothDevicesDialog(): Unit =
    coroutineScope {
        permissionChecker.awaitPermissionResult()

        // A null value counts as an empty list, so it also leads to the info message.
        val devices = bluetoothHandler.value ?: emptyList()
        if (devices.isEmpty())
            showInfoMessage(
                getStringFromFragment(R.string.app_message_no_bluetooth_devices, this@showBluetoothDevicesDialog)
            )
        else {
            val dialogHelper = routing
            val title = dialogHelper.context.getString(R.string.app_source_bluetooth_name_pref)
            val fragment = dialogHelper.fragment
            val bundle = bundleOf("title" to title, "items" to ArrayList(devices))
            // When the fragment is not added, nothing is shown and the coroutine returns without
            // any message.
            if (fragment.isAdded) {
                val fragmentManager = fragment.childFragmentManager
                // Falls back to the fragment itself when its view is not available
                val owner = runCatching { fragment.viewLifecycleOwner }.getOrDefault(fragment)
                // A dialog already registered under this tag is shown again rather than stacking a
                // second one. That reused dialog keeps its earlier arguments, not this bundle.
                val existing = fragmentManager.findFragmentByTag("BluetoothDevicesNamesDialog") as BluetoothDevicesNamesDialog?
                if (existing != null)
                    existing.show(fragmentManager, owner, "BluetoothDevicesNamesDialog")
                else
                    BluetoothDevicesNamesDialog::class.java.getDeclaredConstructor().newInstance().apply {
                        arguments = bundle
                        show(fragmentManager, owner, "BluetoothDevicesNamesDialog")
                    }
            }
        }
    }
