/*
 * Dialog themed by a fixed style resource and tied to an owning PreferenceFragment.
 */
package app.social;

import android.app.Dialog;

import screen.HostActivity;

public final class AuthDialog extends Dialog {
    public final PreferenceFragment host;

    public AuthDialog(PreferenceFragment host, HostActivity activity) {
        super(activity, 2132083901);
        this.host = host;
    }

    @Override
    public final void onBackPressed() {
        // Throws NullPointerException if host is null, before default back handling runs.
        host.getClass();
        super.onBackPressed();
    }
}
