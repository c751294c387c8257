/*
 * Static helpers that link the Android framework to the app's screens. They check permissions
 * through the context held by AppLifecycleTracker, show and dismiss MessageDialog fragments by
 * tag, and ask Play services location settings for a resolution intent. The text helpers turn a
 * stored DrawableText with Double metrics into the drawabletext state object with Float metrics,
 * and turn it back again. toDrawableText fills data text from a key-to-value map, and toDataModel
 * writes swizzled positions back through toPoint. isPermissionGranted needs
 * AppLifecycleTracker.instance to be set before the first call.
 */
package app.core4

import android.app.PendingIntent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.screenshot.DialogRequest
import app.screenshot.MultiCapture
import app.ui.util.MiscHelpers
import app.dialog.MessageDialog
import app.lifecycle2.AppLifecycleTracker
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.google.android.gms.location.SettingsClient
import com.melralor.gps.coordinates.lite.R
import kotlinx.coroutines.tasks.await
import drawable.DataTextContent
import drawable.DrawableText
import drawable.DrawableTextMetrics
import drawable.NormalizedPoint
import drawable.TextContent
import drawable.TextContent2
import drawabletext.DrawableTextMode as TextSource
import drawabletext.DrawableTextParameters
import drawabletext.Point2
import kotlin.time.Duration
import kotlin.time.DurationUnit
import drawabletext.DrawableText as DrawableTextState
import drawabletext.DrawableTextMetrics as TextMetricsState

/**
 * Holds no state of its own; every helper lives in the companion object and is called as
 * CommonUtils.name.
 */
abstract class CommonUtils {

    companion object {
        fun isPermissionGranted(permission: String): Boolean {
            // Throws IllegalArgumentException if the tracker has not been set yet, so callers must
            // not run before it exists.
            val tracker = requireNotNull(AppLifecycleTracker.instance)
            return ContextCompat.checkSelfPermission(tracker.context, permission) == PackageManager.PERMISSION_GRANTED
        }

        fun hasBluetoothPermissions(): Boolean {
            var hasPermission = true
            // From Android 12 (API S) both permissions in the set must be granted; on older
            // versions only BLUETOOTH is checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val permissions = setOf("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_CONNECT")

                hasPermission = permissions.isEmpty() || permissions.all { permission -> isPermissionGranted(permission) }
            } else {
                hasPermission = isPermissionGranted("android.permission.BLUETOOTH")
            }
            return hasPermission
        }

        fun dismissDialog(activity: FragmentActivity, key: String) {
            // The cast is nullable, so a missing tag does nothing. A fragment under that tag that
            // is not a MessageDialog would throw ClassCastException.
            val dialog = activity.supportFragmentManager.findFragmentByTag(key) as MessageDialog?
            dialog?.dismiss()
        }

        suspend fun resolveResolutionIntent(client: SettingsClient): PendingIntent? {
            // One high-accuracy request with a zero interval is checked; setAlwaysShow asks Play
            // services to always offer the settings prompt.
            val locationRequests = arrayListOf(LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 0L).build())
            val settingsRequest = LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).setAlwaysShow(true).build()
            // A successful check leaves no exception, so the function returns null when location
            // settings are already satisfied.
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
         * Wraps the parse failure with the offending input while keeping the original exception as
         * the cause; for example, "PT2H" parses to two hours.
         */
        fun parseIsoDuration(value: String): Duration {
            try {
                return Duration.parseIsoString(value)
            } catch (e: IllegalArgumentException) {
                throw IllegalArgumentException("Invalid ISO duration string format: '$value'.", e)
            }
        }

        fun showRewardedDialog(activity: FragmentActivity, key: String, duration: Duration) {
            // The hours value is truncated, so a duration of 90 minutes is shown as 1. Any key not
            // listed throws, which makes the key double as the dialog type.
            val message = when (key) {
                "RemoveAdsRewardedSuccessDialog" -> activity.getString(R.string.dialog_success_rewarded_full_access, duration.toLong(DurationUnit.HOURS).toInt())
                "RewardedInterstitialAdSuccessDialog" -> activity.getString(R.string.dialog_success_rewarded_interstitial_ad, duration.toLong(DurationUnit.HOURS).toInt())
                "FeatureRewardedSuccessDialog" -> activity.getString(R.string.dialog_success_rewarded_feature_full_access, duration.toLong(DurationUnit.HOURS).toInt())
                else -> throw IllegalStateException("Unknown key=$key")
            }

            val args = bundleOf("message" to message)
            val fm = activity.supportFragmentManager
            // A dialog already registered under the key is shown again as it is; the freshly built
            // args only reach a newly created dialog.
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
            // The listener is bound to the activity's lifecycle, and the result key and bundle are
            // ignored. Registering again with the same key replaces the earlier callback.
            activity.supportFragmentManager.setFragmentResultListener(requestKey, activity) { _, _ -> callback() }
        }

        fun toDrawableText(drawableText: DrawableText, map: Map<String, String>): DrawableTextState? {
            val content = drawableText.text
            // Data text whose key is absent from the map yields null, so the caller can skip
            // values that are not available yet.
            if (content is DataTextContent && !map.containsKey(content.key)) {
                return null
            }

            // Only DataTextContent and TextContent are accepted; any other content type reaches
            // the throwing branches below.
            val isData = content is DataTextContent
            val isStatic = content is TextContent
            val key: String
            if (isData) {
                key = (content as DataTextContent).key
            } else if (isStatic) {
                // Static text carries an empty key and counts as enabled, because only data text
                // has these properties.
                key = ""
            } else {
                throw NoWhenBranchMatchedException()
            }

            val isDataEnabled: Boolean = if (isData) {
                (content as DataTextContent).enabled
            } else if (isStatic) {
                true
            } else {
                throw NoWhenBranchMatchedException()
            }

            val type = if (isData) {
                TextSource.Data
            } else if (isStatic) {
                TextSource.Static
            } else {
                throw NoWhenBranchMatchedException()
            }

            val text = if (isData) {
                // Cannot fail for data text, because the early return above already guarantees the
                // key is in the map.
                requireNotNull(map[(content as DataTextContent).key])
            } else if (isStatic) {
                (content as TextContent).text
            } else {
                throw NoWhenBranchMatchedException()
            }

            val vm = drawableText.verticalMetrics

            // The Double metrics are narrowed to Float, so very precise values lose digits; a
            // textSize of 12.5 stays exactly 12.5f.
            val verticalMetrics = TextMetricsState(
                vm.textSize.toFloat(),
                vm.rotation.toFloat(),
                Point2(vm.position.x.toFloat(), vm.position.y.toFloat()),
                vm.shouldSwizzle)

            val hm = drawableText.horizontalMetrics
            val horizontalMetrics = TextMetricsState(hm.textSize.toFloat(), hm.rotation.toFloat(), Point2(hm.position.x.toFloat(), hm.position.y.toFloat()), hm.shouldSwizzle)
            // Both parameter objects start from their defaults; nothing from the stored model is
            // copied into them.
            val kParamsenabled = DrawableTextParameters()
            val kParamshighlightenabled = DrawableTextParameters()
            val drawabletext = DrawableTextState(drawableText.id, text, drawableText.color, drawableText.textStyle, horizontalMetrics, verticalMetrics, kParamsenabled, kParamshighlightenabled, isDataEnabled, key, type)
            return drawabletext
        }

        fun toDataModel(textState: DrawableTextState): DrawableText {
            // Ordinal 1 rebuilds data content from key and enabled, ordinal 0 rebuilds static
            // content from text, and any other ordinal throws.
            val content: TextContent2 = when (textState.mode.ordinal) {
                1 -> {
                    val textKey = textState.key
                    val textEnabled = textState.enabled
                    DataTextContent(textKey, textEnabled)
                }
                0 -> {
                    val textStatic = textState.text
                    TextContent(textStatic)
                }
                else -> throw NoWhenBranchMatchedException()
            }
            val color = textState.color
            val drawableTextVerticalMetrics = textState.verticalMetrics
            val vtextSize = drawableTextVerticalMetrics.textSize
            val vrotation = drawableTextVerticalMetrics.rotation
            val vshouldSwizzle = drawableTextVerticalMetrics.shouldSwizzle
            // When swizzling is on, the stored position comes from getSwizzledPosition(false)
            // rather than the raw vertical position; the horizontal block below passes true
            // instead.
            val vposition = toPoint(if (vshouldSwizzle) textState.getSwizzledPosition(false) else drawableTextVerticalMetrics.position)
            // Float values widen back to Double without loss, so a round trip through
            // toDrawableText keeps the Float-rounded numbers.
            val vertical = DrawableTextMetrics(vtextSize.toDouble(), vrotation.toDouble(), vposition, vshouldSwizzle)
            val drawableTextVerticalMetrics2 = textState.horizontalMetrics
            val htextSize = drawableTextVerticalMetrics2.textSize
            val hrotation = drawableTextVerticalMetrics2.rotation
            val hshouldSwizzle = drawableTextVerticalMetrics2.shouldSwizzle

            val hposition = toPoint(if (hshouldSwizzle) textState.getSwizzledPosition(true) else drawableTextVerticalMetrics2.position)

            val horizintal = DrawableTextMetrics(htextSize.toDouble(), hrotation.toDouble(), hposition, hshouldSwizzle)
            val textstyle = textState.textStyle
            val identifier = textState.identifier
            return DrawableText(identifier, content, color, textstyle, horizintal, vertical)
        }

        /**
         * Builds ten steps, each pairing a string from the fragment with a one-element number
         * list. The first and last steps share the number chosen by useAlternateView.
         */
        fun createFrontViewTutorial(fragment: Fragment, useAlternateView: Boolean): DialogRequest {
            val steps = listOf(
                MultiCapture(MiscHelpers.getStringFromFragment(2132017762, fragment), listOf(if (useAlternateView) 2131362288 else 2131362041)),
                MultiCapture(MiscHelpers.getStringFromFragment(2132017228, fragment), listOf(2131361888)),
                MultiCapture(MiscHelpers.getStringFromFragment(2132017681, fragment), listOf(2131361841)),
                MultiCapture(MiscHelpers.getStringFromFragment(2132017772, fragment), listOf(2131362307)),
                MultiCapture(MiscHelpers.getStringFromFragment(2132018042, fragment), listOf(2131362480)),
                MultiCapture(MiscHelpers.getStringFromFragment(2132017788, fragment), listOf(2131362310)),
                MultiCapture(MiscHelpers.getStringFromFragment(2132018358, fragment), listOf(2131362706)),
                MultiCapture(MiscHelpers.getStringFromFragment(2132018177, fragment), listOf(2131362225)),
                MultiCapture(MiscHelpers.getStringFromFragment(2132017450, fragment), listOf(2131361992)),
                MultiCapture(MiscHelpers.getStringFromFragment(2132017793, fragment), listOf(if (useAlternateView) 2131362288 else 2131362041))
            )
            return DialogRequest("FrontViewTutorial", MiscHelpers.getStringFromFragment(2132017959, fragment), steps)
        }

        fun toPoint(point: Point2): NormalizedPoint {
            // Copies X and Y as Doubles without scaling, so the point keeps whatever range the
            // state object used.
            return NormalizedPoint(point.X.toDouble(), point.Y.toDouble())
        }
    }

}
