package app.permission

import F2.f_2
import android.Manifest
import android.os.Build
import androidx.core.os.bundleOf
import androidx.lifecycle.e_2
import androidx.lifecycle.n_2
import androidx.lifecycle.v_2
import java.util.UUID
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import m1.C_2
import m1.N_2
import m1.z_2
import n.c_2
import s0.h_2
import app.lifecycle2.AppLifecycleTracker
import app.ui.util.MiscHelpers

/**
 * mode 0 means the host is an activity, and mode 1 means it is a fragment. callback holds at most
 * one pending result at a time.
 */
class PermissionRequestController : PermissionChecker, e_2 {

    val mode: Int

    val host: Any

    val request: PermissionData

    val requestKey: String

    val launcher: c_2<Array<String>>

    var callback: ((Boolean) -> Unit)? = null

    constructor(fragment: z_2, request: PermissionData) {
        mode = 1
        host = fragment
        this.request = request
        // This is a fresh random key per controller. The rationale dialog is looked up, shown and
        // reports back under it.
        requestKey = UUID.randomUUID().toString()
        launcher = fragment.a0({ finishRequestFragment() }, N_2(3))
        // The rationale dialog reports back under requestKey
        f_2.d0(fragment, requestKey) { _, _ -> launchPermissionRequestFragment() }
        fragment.S0.a(this)
    }

    constructor(activity: C_2, request: PermissionData) {
        mode = 0
        host = activity
        this.request = request
        requestKey = UUID.randomUUID().toString()
        launcher = activity.q({ finishRequest() }, N_2(3))
        // The rationale dialog reports back under requestKey
        activity.w().c0(requestKey, activity) { _, _ -> launchPermissionRequest() }
        activity.X.a(this)
    }

    /**
     * This resumes at once with the current grant state when a request is already pending or the
     * host's CREATED check fails, so only one request runs at a time.
     */
    override suspend fun awaitPermissionResult(): Any? {
        return suspendCancellableCoroutine { continuation ->
            if (mode == 0) {
                val host = host as C_2
                if (callback == null &&
                    host.X.d.a(n_2.CREATED)) {

                    // finishRequest clears this callback after calling it, so the coroutine is
                    // resumed only once.
                    callback = { continuation.resume(it) }

                    if (isAllGranted()) {
                        finishRequest()
                    } else {
                        // Rationale is judged on the keys that will be asked for, but the result
                        // comes from permissionKeys.
                        val permectionKeys = request.permissionKeysToAsk ?: request.permissionKeys
                        val shouldShowRationale = permectionKeys.any { permission ->
                            h_2.k(host, permission)
                        }

                        if (shouldShowRationale) {
                            val args = bundleOf("messageKey" to request.rationaleInfoText)

                            val fragMan = host.w()
                            // A dialog already registered under requestKey is reused, so a second
                            // one is not created.
                            var fragment = fragMan.E(requestKey) as PermissionRationaleFragment?
                            if (fragment == null) {
                                fragment = PermissionRationaleFragment::class.java.getDeclaredConstructor().newInstance()
                                fragment.g0(args)
                            }

                            fragment.showDialog(fragMan, host, requestKey)

                        } else {
                            launchPermissionRequest()
                        }
                    }
                } else {
                    continuation.resume(isAllGranted())
                }
            } else {
                val host = host as z_2
                if (callback == null &&
                    host.S0.d.a(n_2.CREATED)) {

                    callback = { continuation.resume(it) }

                    if (isAllGranted()) {
                        finishRequestFragment()
                    } else {
                        val permectionKeys = request.permissionKeysToAsk ?: request.permissionKeys
                        val shouldShowRationale = permectionKeys.any { permission ->
                            val rationale = host.w0_3
                            rationale != null && h_2.k(rationale.f0, permission)
                        }

                        if (shouldShowRationale) {
                            val args = bundleOf("messageKey" to request.rationaleInfoText)

                            // When host.C() is false, nothing is shown and callback stays pending
                            // until a finish call, such as the one in onDestroy.
                            if (host.C()) {
                                val fragMan = host.v()
                                val hostS = runCatching { host.z() }

                                // Falls back to the fragment itself when no other owner is available
                                val containingFragment =
                                    if (hostS.isSuccess) hostS.getOrNull() else host
                                var fragment = fragMan.E(requestKey) as PermissionRationaleFragment?
                                if (fragment == null) {
                                    fragment = PermissionRationaleFragment::class.java.getDeclaredConstructor().newInstance()
                                    fragment.g0(args)
                                }


                                fragment.showDialog(fragMan, containingFragment as v_2, requestKey)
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

    /**
     * This reports the grant state of permissionKeys and then clears callback, so repeated calls
     * do nothing.
     */
    fun finishRequest() {
        callback?.invoke(isAllGranted())
        callback = null
    }

    fun finishRequestFragment() {
        callback?.invoke(isAllGranted())
        callback = null
    }

    fun launchPermissionRequest() {
        // On API 30 and above, asking for background location sets appStartCancelled before the
        // launch.
        if (Build.VERSION.SDK_INT >= 30) {
            if ((request.permissionKeysToAsk ?: request.permissionKeys).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                requireNotNull(AppLifecycleTracker.instance).appStartCancelled = true
            }
        }

        launcher.a((request.permissionKeysToAsk ?: request.permissionKeys).toTypedArray())
    }

    fun launchPermissionRequestFragment() {
        if (Build.VERSION.SDK_INT >= 30) {
            if ((request.permissionKeysToAsk ?: request.permissionKeys).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                requireNotNull(AppLifecycleTracker.instance).appStartCancelled = true
            }
        }

        launcher.a((request.permissionKeysToAsk ?: request.permissionKeys).toTypedArray())
    }

    /**
     * A pending wait is resumed here with the current grant state, so it does not stay suspended
     * after the host is destroyed.
     */
    override fun onDestroy(owner: v_2) {
        if (mode == 0) {
            owner.n().f(this)
            finishRequest()
        } else {
            owner.n().f(this)
            finishRequestFragment()
        }
    }
}
