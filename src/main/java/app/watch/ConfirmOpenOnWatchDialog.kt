package app.watch

import app.dialog.action.BaseDialogFragment
import app.dialog.action.DialogParams
import com.melralor.gps.coordinates.lite.R

/**
 * Offers to open the app's store page on the watch (argument "nodeId") that lacks the app; the
 * result, with the node id, goes to StorageSettings.
 */
class ConfirmOpenOnWatchDialog : BaseDialogFragment() {
    override fun getParams() = DialogParams(
        title = getStringFromFragment(R.string.wear_install_title),
        message = getStringFromFragment(R.string.wear_install_message),
        positiveText = getStringFromFragment(R.string.wear_install_open),
        negativeText = getStringFromFragment(R.string.ui_cancel)
    )
}
