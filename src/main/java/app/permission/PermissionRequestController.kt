/*
 * Turns a runtime permission request on a Fragment or FragmentActivity host into one suspend call.
 * awaitPermissionResult parks a callback that resumes the coroutine, then finishes at once, shows
 * PermissionRationaleFragment (whose result under requestKey launches the system request), or
 * launches directly. The launcher result, and onDestroy as a fallback, reach a finish method that
 * may first show LocationPermissionFragment and then invokes and clears the callback. The
 * constructors call registerForActivityResult, so they must run before the host reaches STARTED.
 */
package app.permission

import android.Manifest
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.os.bundleOf
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.util.UUID
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import app.lifecycle2.AppLifecycleTracker
import app.ui.util.MiscHelpers

class PermissionRequestController : PermissionChecker, DefaultLifecycleObserver {

    /**
     * 0 for an activity host, 1 for a fragment host; awaitPermissionResult and onDestroy branch on
     * it and cast host to match.
     */
    val mode: Int

    val host: Any

    val request: PermissionData

    /**
     * A random UUID, so each controller's rationale dialog has its own fragment tag and result
     * key.
     */
    val requestKey: String

    val launcher: ActivityResultLauncher<Array<String>>

    /**
     * Non-null only while a request is in flight; it is the re-entry guard in
     * awaitPermissionResult and a precondition for showDeniedInfo.
     */
    var callback: ((Boolean) -> Unit)? = null

    constructor(fragment: Fragment, request: PermissionData) {
        mode = 1
        host = fragment
        this.request = request
        requestKey = UUID.randomUUID().toString()
        // The grant map is ignored; the finish path re-reads grant state through isAllGranted.
        launcher = fragment.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { finishRequestFragment() }
        // The rationale dialog reports back under requestKey
        fragment.setFragmentResultListener(requestKey) { _, _ -> launchPermissionRequestFragment() }
        fragment.lifecycle.addObserver(this)
    }

    constructor(activity: FragmentActivity, request: PermissionData) {
        mode = 0
        host = activity
        this.request = request
        requestKey = UUID.randomUUID().toString()
        launcher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { finishRequest() }
        // The rationale dialog reports back under requestKey
        activity.supportFragmentManager.setFragmentResultListener(requestKey, activity) { _, _ -> launchPermissionRequest() }
        activity.lifecycle.addObserver(this)
    }

    override suspend fun awaitPermissionResult(): Boolean {
        return suspendCancellableCoroutine { continuation ->
            if (mode == 0) {
                val host = host as FragmentActivity
                // A second call while one is pending, or a host below CREATED, resumes at once
                // with the current grant state and starts nothing.
                if (callback == null &&
                    host.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {

                    // Set before any UI is shown, so a finishRequest called synchronously below
                    // already finds it.
                    callback = { continuation.resume(it) }

                    // When all keys are already granted, finishRequest skips the deny dialog
                    // because isAllGranted is true, and resumes with true without any prompt.
                    if (isAllGranted()) {
                        finishRequest()
                    } else {
                        // permissionKeysToAsk narrows what is checked for rationale and launched,
                        // while isAllGranted still checks permissionKeys. For example, keys [fine,
                        // coarse] with toAsk [fine] asks only for fine, but succeeds only if both
                        // are held.
                        val keysToAsk = request.permissionKeysToAsk ?: request.permissionKeys
                        val shouldShowRationale = keysToAsk.any { permission ->
                            ActivityCompat.shouldShowRequestPermissionRationale(host, permission)
                        }

                        if (shouldShowRationale) {
                            val args = bundleOf("messageKey" to request.rationaleInfoText)

                            val fragMan = host.supportFragmentManager
                            // An existing dialog under the requestKey tag is reused as it is; only
                            // a new instance gets the rationale arguments.
                            var fragment = fragMan.findFragmentByTag(requestKey) as PermissionRationaleFragment?
                            if (fragment == null) {
                                fragment = PermissionRationaleFragment::class.java.getDeclaredConstructor().newInstance()
                                fragment.arguments = args
                            }

                            // Nothing is launched here; the listener set in the constructor
                            // launches once the dialog reports back, whatever its bundle holds.
                            fragment.show(fragMan, host, requestKey)

                        } else {
                            launchPermissionRequest()
                        }
                    }
                } else {
                    continuation.resume(isAllGranted())
                }
            } else {
                val host = host as Fragment
                if (callback == null &&
                    host.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {

                    callback = { continuation.resume(it) }

                    if (isAllGranted()) {
                        finishRequestFragment()
                    } else {
                        val keysToAsk = request.permissionKeysToAsk ?: request.permissionKeys
                        val shouldShowRationale = keysToAsk.any { permission ->
                            val rationale = host.activity
                            // A detached fragment has no activity, so that key counts as needing
                            // no rationale.
                            rationale != null && ActivityCompat.shouldShowRequestPermissionRationale(rationale, permission)
                        }

                        if (shouldShowRationale) {
                            val args = bundleOf("messageKey" to request.rationaleInfoText)

                            // If the host is not added, nothing is shown or launched and the
                            // callback stays set, so the caller stays suspended until a later
                            // finish, such as onDestroy.
                            if (host.isAdded) {
                                val fragMan = host.parentFragmentManager
                                val hostS = runCatching { host.requireParentFragment() }

                                // Falls back to the fragment itself when no other owner is available
                                val containingFragment =
                                    if (hostS.isSuccess) hostS.getOrNull() else host
                                var fragment = fragMan.findFragmentByTag(requestKey) as PermissionRationaleFragment?
                                if (fragment == null) {
                                    fragment = PermissionRationaleFragment::class.java.getDeclaredConstructor().newInstance()
                                    fragment.arguments = args
                                }


                                // Shown in parentFragmentManager, the manager where the
                                // fragment-ktx setFragmentResultListener in the constructor
                                // registered the requestKey listener.
                                fragment.show(fragMan, containingFragment as LifecycleOwner, requestKey)
                            }
                        } else {
                            launchPermissionRequestFragment()
                        }
                    }
                } else {
                    continuation.resume(isAllGranted())
                }
            }
        }
    }

    override fun isAllGranted(): Boolean {
        return MiscHelpers.arePermissionsGranted(request.permissionKeys)
    }

    fun finishRequest() {
        showDeniedInfo()
        // showDeniedInfo must run first, since it returns early once callback is null. Clearing
        // afterwards turns a later call, such as onDestroy after a launcher result, into a no-op
        // instead of a second resume, which would throw.
        callback?.invoke(isAllGranted())
        callback = null
    }

    fun finishRequestFragment() {
        showDeniedInfo()
        callback?.invoke(isAllGranted())
        callback = null
    }

    /**
     * A request that stays denied (the system asks no more, so only the app's settings can grant
     * it) shows its deny text in LocationPermissionFragment, which opens those settings.
     */
    fun showDeniedInfo() {
        // No deny text means no dialog; both extension requests below pass null, so they never
        // show it.
        val denyInfoText = request.denyInfoText ?: return
        val owner = host as LifecycleOwner
        val activity = (if (host is Fragment) host.activity else host as FragmentActivity) ?: return
        // Only while a request is pending, still denied and the host at least CREATED.
        if (callback == null || isAllGranted() || !owner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) return
        if (host is Fragment && !host.isAdded) return
        // Checked on the activity for both host kinds, since shouldShowRequestPermissionRationale
        // takes an Activity.
        if ((request.permissionKeysToAsk ?: request.permissionKeys).any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) return
        val fragMan = if (host is Fragment) host.parentFragmentManager else activity.supportFragmentManager
        LocationPermissionFragment().apply {
            // The full permissionKeys list goes in as an ArrayList, which the dialog reads back as
            // a List to test for fine location; the tag is fixed, unlike the rationale dialog's.
            arguments = bundleOf("permissions" to ArrayList(request.permissionKeys), "descriptionKey" to denyInfoText)
        }.show(fragMan, owner, "LocationPermissionFragment")
    }

    fun launchPermissionRequest() {
        // API 30 is Android 11; there the flag is raised before launching whenever background
        // location is among the asked keys.
        if (Build.VERSION.SDK_INT >= 30) {
            if ((request.permissionKeysToAsk ?: request.permissionKeys).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                requireNotNull(AppLifecycleTracker.instance).appStartCancelled = true
            }
        }

        // Asks for permissionKeysToAsk when set, else permissionKeys; the grant result goes to the
        // finish method chosen in the constructor.
        launcher.launch((request.permissionKeysToAsk ?: request.permissionKeys).toTypedArray())
    }

    fun launchPermissionRequestFragment() {
        if (Build.VERSION.SDK_INT >= 30) {
            if ((request.permissionKeysToAsk ?: request.permissionKeys).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                requireNotNull(AppLifecycleTracker.instance).appStartCancelled = true
            }
        }

        launcher.launch((request.permissionKeysToAsk ?: request.permissionKeys).toTypedArray())
    }

    /**
     * Finishing here resumes a caller still waiting when the host is destroyed; with no pending
     * callback the finish only tries showDeniedInfo, which returns early.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        if (mode == 0) {
            owner.lifecycle.removeObserver(this)
            finishRequest()
        } else {
            owner.lifecycle.removeObserver(this)
            finishRequestFragment()
        }
    }
}

/** A place's notification needs background location (Android 10+), then posting notifications (Android 13+). */
fun Fragment.backgroundLocationRequest(context: Context) = PermissionRequestController(this, PermissionData(
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION) else emptyList(),
    context.getString(com.melralor.gps.coordinates.lite.R.string.permission_background_location_rationale), null))

/**
 * Below API 33 (Android 13) the key list is empty, and with a null deny text no settings dialog is
 * shown.
 */
fun Fragment.notificationRequest(context: Context) = PermissionRequestController(this, PermissionData(
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) listOf(Manifest.permission.POST_NOTIFICATIONS) else emptyList(),
    context.getString(com.melralor.gps.coordinates.lite.R.string.permission_notification_rationale), null))
