package app.photo.dialog

import android.os.Bundle
import app.dialog.action.DialogAction

/** Reads the dialog action from a fragment result and passes it on with the result bundle. */
internal class BundleArgsCallback(
    private val callback: (DialogAction, Bundle) -> Unit
) : (String, Bundle) -> Unit {
    override fun invoke(p1: String, p2: Bundle) {
        // p1 is ignored; a missing or non-DialogAction value throws IllegalArgumentException.
        val action = requireNotNull(p2.get("baseDialogAction") as? DialogAction) {
            "Bundle.getValue(baseDialogAction) returned null"
        }
        callback(action, p2)
    }
}
