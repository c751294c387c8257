package app.permission

import app.dialog.action.BaseDialogFragment
import app.dialog.action.DialogParams
import com.melralor.gps.coordinates.lite.R

/**
 * Explains why a permission is needed (argument "messageKey") before the system request; any way
 * it is closed reports back under its key, and the request follows.
 */
class PermissionRationaleFragment : BaseDialogFragment() {
    override fun getParams(): DialogParams = DialogParams(
        message = requireArguments().getString("messageKey"),
        positiveText = getStringFromFragment(R.string.continue_)
    )
}
