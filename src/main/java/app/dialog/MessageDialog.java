/*
 * Supplies a success dialog whose body is the fragment's "message" argument, with a close button.
 */
package app.dialog;

import app.dialog.action.BaseDialogFragment;
import app.dialog.action.DialogParams;
import app.ui.util.MiscHelpers;

import com.melralor.gps.coordinates.lite.R;

public final class MessageDialog extends BaseDialogFragment {
    @Override
    public final DialogParams getParams() {
        String title = MiscHelpers.getStringFromFragment(R.string.success_message, this);
        Object value = requireArguments().get("message");
        if (!(value instanceof String)) {
            value = null;
        }
        String str = (String) value;
        // A missing argument and one of another type both end here, because the type check above
        // turns the latter into null.
        if (str == null) {
            throw new IllegalArgumentException("Bundle.getValue(message) returned null".toString());
        }
        String okMessage = MiscHelpers.getStringFromFragment(R.string.close, this);

        return new DialogParams(title, str, okMessage);
    }
}
