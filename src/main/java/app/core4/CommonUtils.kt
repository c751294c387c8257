package app.core4

import android.app.PendingIntent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import app.dialog.MessageDialog
import app.lifecycle2.AppLifecycleTracker
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.google.android.gms.location.SettingsClient
import com.melralor.gps.coordinates.lite.R
import kotlinx.coroutines.tasks.await
import kotlin.time.Duration
import kotlin.time.DurationUnit

abstract class CommonUtils {

    companion object {
        /**
         * Throws IllegalArgumentException if the tracker has not been set. A result of 0 means
         * granted.
         */
        fun isPermissionGranted(permission: String): Boolean {
            val tracker = requireNotNull(AppLifecycleTracker.instance)
            return ContextCompat.checkSelfPermission(tracker.context, permission) == PackageManager.PERMISSION_GRANTED
        }

        fun hasBluetoothPermissions(): Boolean {
            var hasPermission = true
            // From API 31 both permissions must be granted; earlier versions check only BLUETOOTH.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val permissions = setOf("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_CONNECT")

                hasPermission = permissions.isEmpty() || permissions.all { permission -> isPermissionGranted(permission) }
            } else {
                hasPermission = isPermissionGranted("android.permission.BLUETOOTH")
            }
            return hasPermission
        }

        fun dismissDialog(activity: FragmentActivity, key: String) {
            // If no fragment has the tag, nothing happens. A fragment with the tag that is not a
            // MessageDialog makes the cast throw.
            val dialog = activity.supportFragmentManager.findFragmentByTag(key) as MessageDialog?
            dialog?.dismiss()
        }

        suspend fun resolveResolutionIntent(client: SettingsClient): PendingIntent? {
            val locationRequests = arrayListOf(LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 0L).build())
            val settingsRequest = LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).setAlwaysShow(true).build()
            // Any failure of the settings check is caught here. A successful check also ends in
            // null, since only a resolvable error has a resolution to return.
            val result = runCatching {
                client.checkLocationSettings(settingsRequest).await()
            }
            // status code 6: the user can resolve the problem through the attached intent
            return (result.exceptionOrNull() as? ResolvableApiException)
                ?.let { error ->
                    error.takeIf { error.status.statusCode == 6 }?.status?.resolution
                }
        }

        /**
         * Wraps the parse error with the offending string and keeps it as the cause, so callers
         * still catch IllegalArgumentException.
         */
        fun parseIsoDuration(value: String): Duration {
            try {
                return Duration.parseIsoString(value)
            } catch (e: IllegalArgumentException) {
                throw IllegalArgumentException("Invalid ISO duration string format: '$value'.", e)
            }
        }

        fun showRewardedDialog(activity: FragmentActivity, key: String, duration: Duration) {
            // key is also the fragment tag. The hour count is truncated, so 90 minutes shows as 1.
            // An unknown key throws before the fragment manager is touched.
            val message = when (key) {
                "RemoveAdsRewardedSuccessDialog" -> activity.getString(R.string.dialog_success_rewarded_full_access, duration.toLong(DurationUnit.HOURS).toInt())
                "RewardedInterstitialAdSuccessDialog" -> activity.getString(R.string.dialog_success_rewarded_interstitial_ad, duration.toLong(DurationUnit.HOURS).toInt())
                "FeatureRewardedSuccessDialog" -> activity.getString(R.string.dialog_success_rewarded_feature_full_access, duration.toLong(DurationUnit.HOURS).toInt())
                else -> throw IllegalStateException("Unknown key=$key")
            }

            val args = bundleOf("message" to message)
            val fm = activity.supportFragmentManager
            val dialog = fm.findFragmentByTag(key) as MessageDialog?
            if (dialog != null) {
                dialog.show(fm, activity, key)
            } else {
                val newDialog = MessageDialog()
                newDialog.setArguments(args)
                newDialog.show(fm, activity, key)
            }
        }

        fun setOnDialogResultListener(activity: FragmentActivity, requestKey: String, callback: () -> Unit) {
            // The activity is the lifecycle owner of the listener.
            activity.supportFragmentManager.setFragmentResultListener(requestKey, activity) { _, _ -> callback() }
        }
    }
}
