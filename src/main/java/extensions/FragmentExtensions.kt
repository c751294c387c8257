package extensions

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import app.permission.PermissionRequestController
import app.support.CursorUtils
import com.quanoria.android.apps.text.photo.lib.android.ui.preview.StylePreviewFragment

/** The fragment's nav controller, or null when it is not in a nav host. */
fun Fragment.navController(): NavController? = CursorUtils.findNavControllerOrNull(this)

/** The camera permission request of the style preview, made while the screen was created. */
fun StylePreviewFragment.cursor(): PermissionRequestController = fragmentBridge.permission
