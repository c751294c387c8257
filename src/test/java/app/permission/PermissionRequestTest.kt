/*
 * Walks the location permission flow: with the rationale flag set for fine location,
 * awaitPermissionResult first shows a PermissionRationaleFragment tagged with the checker's
 * requestKey and the location rationale text. Confirming the dialog issues one system request for
 * fine and coarse location together, and answering it with both granted resumes the suspended call
 * with true.
 */
package app.permission

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import kotlinx.coroutines.launch
import modules.PermissionModule
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionRequestTest {
    @Before
    fun startProcess() = TestProcess.start()

    @Test
    fun rationaleShowsItsTextThenTheSystemRequestDecides() {
        val controller = TestProcess.themedActivity()
        val activity = controller.create().get()
        val checker = PermissionModule.locationPermission(activity)
        controller.start().resume()
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)

        // Stays null until the coroutine resumes, so the final assert also proves that a result
        // arrived.
        var granted: Boolean? = null
        // Launched on the activity's lifecycleScope, the call suspends on the main thread until
        // the permission result comes back.
        activity.lifecycleScope.launch { granted = checker.awaitPermissionResult() }
        shadowOf(Looper.getMainLooper()).idle()
        // The rationale fragment is found by the checker's requestKey, which serves as its
        // fragment tag.
        val dialog = (activity.supportFragmentManager.findFragmentByTag(checker.requestKey) as PermissionRationaleFragment).dialog as AlertDialog
        assertEquals(activity.getString(R.string.permission_location_rationale), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        // Android 12 ignores a request for fine location without coarse.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions.toList())
        // Granting in the shadow application makes permission checks report granted, matching the
        // results delivered next.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The answer is delivered by hand with the recorded request code and permissions, so the
        // activity routes it to the pending request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, granted)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
