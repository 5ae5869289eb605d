// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (play-services-auth),
// called under obfuscated names: the options a sign-in client is built with.
package com.google.android.gms.auth.api.signin;

/**
 * Holds only a server client id and an email flag; the Builder copies both from a base set, then
 * builds another.
 */
public class GoogleSignInOptions {

    /** DEFAULT_SIGN_IN */
    public static final GoogleSignInOptions f = new GoogleSignInOptions(null, false);

    private final String serverClientId;
    private final boolean requestEmail;

    private GoogleSignInOptions(String serverClientId, boolean requestEmail) {
        this.serverClientId = serverClientId;
        this.requestEmail = requestEmail;
    }

    public static final class Builder {

        private String serverClientId;
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            requestEmail = options.requestEmail;
        }

        /** requestIdToken(serverClientId) */
        public Builder a(String clientId) {
            serverClientId = clientId;
            return this;
        }

        /** requestEmail() */
        public Builder b() {
            requestEmail = true;
            return this;
        }

        /** build() */
        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(serverClientId, requestEmail);
        }
    }
}
