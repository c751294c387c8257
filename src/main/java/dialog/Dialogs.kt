package dialog

import androidx.fragment.app.Fragment
import app.dialog.action.DialogAction
import app.ui.util.DialogHelper

const val RESULT_YES = 1

/** Calls [onResult] with RESULT_YES when the dialog under [tag] closes with its positive button, else 0. */
fun Fragment.showDialog2(tag: String, onResult: (Int) -> Unit) =
    DialogHelper.registerBundleResultListener(this, tag) { _, bundle ->
        onResult(if (bundle.getParcelable<DialogAction>("baseDialogAction") == DialogAction.PositiveAction) RESULT_YES else 0)
    }
