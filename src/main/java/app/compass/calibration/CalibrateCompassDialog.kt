package app.compass.calibration

import app.dialog.action.BaseDialogFragment
import app.dialog.action.DialogParams
import com.quanoria.android.apps.gps.compass.lib.android.R

/**
 * Tells how to calibrate the compass (the figure-eight motion), closed with OK.
 */
class CalibrateCompassDialog : BaseDialogFragment() {
    override fun getParams() = DialogParams(
        title = getString(R.string.compass_calibrate_title),
        message = getString(R.string.compass_calibrate_message),
        positiveText = getString(android.R.string.ok),
    )
}
