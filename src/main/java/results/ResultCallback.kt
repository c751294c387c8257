package results

import android.os.Bundle
import app.dialog.action.DialogAction
import app.dialog.action.PositiveAction

/**
 * Kind 10: on a text input dialog's positive answer, passes the typed text (null when left blank)
 * with the result bundle; other answers pass nothing.
 */
class ResultCallback(
    private val callback: (String?, Bundle) -> Any?,
    private val kind: Int
) : (DialogAction, Bundle) -> Unit {
    override fun invoke(action: DialogAction, result: Bundle) {
        if (action == PositiveAction) callback(result.getString("text"), result)
    }
}
