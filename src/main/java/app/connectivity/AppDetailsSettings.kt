/*
 * Builds a package URI from the context's package name and starts the app-details intent with it.
 */
package app.connectivity

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import app.ui.util.startActivityFromFragment

/** Opens this app's page in the system settings. */
fun Fragment.startApplicationDetailsSettings() {
    // requireContext throws if the fragment is not attached.
    startActivityFromFragment(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().packageName, null))
    )
}
