/*
 * Holds an AuthSession and a DispatchHolder in final fields assigned once; neither is checked for
 * null.
 */
package app.social;

import app.data.DispatchHolder;

public final class SharePayload {
    public final AuthSession session;
    public final DispatchHolder challenge;

    public SharePayload(AuthSession session, DispatchHolder challenge) {
        this.session = session;
        this.challenge = challenge;
    }
}
