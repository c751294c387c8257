/*
 * Supplies a warning dialog whose message states a duration limit in whole hours, read from the
 * fragment's "duration" argument, with a restart button.
 */
package app.dialog;

import app.dialog.action.BaseDialogFragment;
import app.dialog.action.DialogParams;
import app.ui.util.MiscHelpers;

import android.content.Context;

import com.melralor.gps.coordinates.lite.R;

import java.time.Duration;

public final class DurationDialog extends BaseDialogFragment {
    @Override
    public final DialogParams getParams() {
        Context c = requireContext();
        Object value = requireArguments().get("duration");
        if (!(value instanceof String)) {
            value = null;
        }
        String str = (String) value;
        // A missing argument, or one that is not a String, fails here instead of later during
        // parsing.
        if (str == null) {
            throw new IllegalArgumentException("Bundle.getValue(duration) returned null".toString());
        }
        // The argument is an ISO-8601 duration, and toHours truncates. For example, "PT90M" shows
        // as 1 hour.
        String string = c.getString(R.string.duration_limit, Integer.valueOf((int) Duration.parse(str).toHours()));

        String title = MiscHelpers.getStringFromFragment(R.string.warning, this);
        String okMessage = MiscHelpers.getStringFromFragment(R.string.restart, this);

        return new DialogParams(title, string, okMessage);
    }
}
