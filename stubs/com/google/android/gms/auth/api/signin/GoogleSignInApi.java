// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (play-services-auth). Signs in
// one local account, with no Play services and no network: the account's email and display name
// come from the system properties nugget.signin.email and nugget.signin.name (both default to the
// local user name, user.name). Setting the system property nugget.signin.cancel to "true" makes the
// sign-in end as a user who cancels it would: a failed result with status 12501 (sign-in cancelled).
// The sign-in intent starts SignInActivity, which only returns the matching activity result code.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInApi {

    /** Status code of a sign-in the user cancelled. */
    static final int SIGN_IN_CANCELLED = 12501;

    /** True when the system property nugget.signin.cancel asks for a cancelled sign-in. */
    static boolean isCancelled() {
        return Boolean.getBoolean("nugget.signin.cancel");
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInActivity.class);
    }

    /** getSignInIntent(client) */
    public Intent a(GoogleApiClient client) {
        return getSignInIntent(client);
    }

    /** The local account, or the cancelled status when a run asks for it; never null. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (isCancelled()) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        String user = System.getProperty("user.name", "");
        String email = System.getProperty("nugget.signin.email", user);
        String name = System.getProperty("nugget.signin.name", user);
        String id = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
        return new GoogleSignInResult(new GoogleSignInAccount(id, email, name), new Status(0));
    }
}
