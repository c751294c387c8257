/*
 * Builds a fixed set of sign-in options: a constant server client id, with account name, hosted
 * domain and scopes left null. Email, id token and forced consent are all off.
 */
package app.auth;

import bundles.BundleFactory;

import credentials.CredentialRequestOption;

import prefs.PreferenceDefaults;

import java.util.List;

/**
 * Credential request option configured with the server client id.
 */
public final class SignInOptions extends CredentialRequestOption {
    public final String serverClientId;
    public final String accountName;
    public final boolean forceConsent;
    public final String hostedDomain;
    public final List scopes;
    public final boolean requestEmail;
    public final boolean requestIdToken;

    public SignInOptions() {
        super(BundleFactory.newBundle(), BundleFactory.newBundle(), false, PreferenceDefaults.EMPTY, 500);
        serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
        accountName = null;
        forceConsent = false;
        hostedDomain = null;
        scopes = null;
        requestEmail = false;
        requestIdToken = false;
        // Rejects an empty server client id. The check runs against the same literal assigned
        // above.
        if ("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com".length() <= 0) {
            throw new IllegalArgumentException("serverClientId should not be empty");
        }
    }
}
