package app.dialog.action

import app.ui.util.getStringFromFragment
import com.melralor.gps.coordinates.lite.R

/** A title and a message ("title", "message" in the arguments) with an OK button. */
class InfoMessageDialogFragment : BaseDialogFragment() {
    override fun getParams(): DialogParams = DialogParams(
        title = requireArguments().getValue("title"),
        message = requireArguments().getValue("message"),
        positiveText = getStringFromFragment(R.string.action_ok, this),
    )
}
