package app.support

import android.Manifest
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.permission.PermissionData
import app.permission.PermissionRequestController
import com.melralor.gps.coordinates.lite.R

/** Navigation helpers of the text-on-photo screens, and the style editor's camera permission. */
object CursorUtils {
    /** The fragment's nav controller, or null when it is not in a nav host. */
    fun findNavControllerOrNull(fragment: Fragment): NavController? =
        kotlin.runCatching { fragment.findNavController() }.getOrNull()

    /** The camera permission request of [fragment], for its live preview. */
    fun createController(fragment: Fragment) = PermissionRequestController(
        fragment,
        PermissionData(
            listOf(Manifest.permission.CAMERA),
            fragment.getString(R.string.camera_permission_rationale),
            fragment.getString(R.string.camera_permission_denied)
        )
    )
}
