/*
 * Dialog that showDeniedInfo shows when a permission request stays denied. getParams builds its
 * title, message and button labels from resources and from the "permissions" and "descriptionKey"
 * arguments. getResultBundle sends the user to this app's system settings on the positive action.
 */
package app.permission

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import app.dialog.action.BaseDialogFragment
import app.dialog.action.DialogAction
import app.dialog.action.DialogParams
import app.dialog.action.PositiveAction
import app.lifecycle2.AppLifecycleTracker
import app.ui.util.MiscHelpers
import com.melralor.gps.coordinates.lite.R

class LocationPermissionFragment :BaseDialogFragment() {
    override fun getParams(): DialogParams {
            val title: String = MiscHelpers.getStringFromFragment(R.string.dialog_header_location_permission_title,this)
            // Both arguments must be set by the caller, as showDeniedInfo does; a missing or
            // wrongly typed "permissions" value fails here with IllegalArgumentException.
            val permissionKeys = requireNotNull(requireArguments().get("permissions") as? List<String>) {
                "Bundle.getValue(permissions) returned null"
            }
            // True only when fine location was among the requested keys, is not granted, and
            // coarse location is granted. For example, a user who allowed only approximate
            // location gets the fixed resource message, and anyone else gets the caller's
            // descriptionKey text.
            val hasLocationPermissions = listOf(
                permissionKeys.contains(Manifest.permission.ACCESS_FINE_LOCATION),
                !MiscHelpers.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION),
                MiscHelpers.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
            ).all { it }

            val messageText = if (hasLocationPermissions) {
                MiscHelpers.getStringFromFragment(R.string.dialog_body_location_permission_message,this)
            } else {
                requireNotNull(requireArguments().get("descriptionKey") as? String) {
                    "Bundle.getValue(descriptionKey) returned null"
                }
            }
            val positiveButton: String = MiscHelpers.getStringFromFragment(R.string.continue_,this)
            val negativeButton: String = MiscHelpers.getStringFromFragment(R.string.cancel,this)

            return DialogParams(title, messageText,positiveButton, negativeButton)
        }

    override fun getResultBundle(action: DialogAction): Bundle {
        if (action == PositiveAction) {
            // The flag is set before the settings screen starts, on the same tracker instance that
            // supplies the package name below; requireNotNull throws if no tracker exists.
            requireNotNull(AppLifecycleTracker.instance).appStartCancelled = true
            // Opens this app's page in the system settings
            val settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", requireNotNull(AppLifecycleTracker.instance).context.packageName, null)
            }
            MiscHelpers.startActivityFromFragment(this,settingsIntent)
            // Both branches return the dialog's own arguments; only the positive one has side
            // effects.
            return requireArguments()
        } else {
            return requireArguments()
        }
    }
}
