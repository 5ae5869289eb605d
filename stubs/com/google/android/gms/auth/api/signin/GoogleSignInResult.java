// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInResult (play-services-auth): the
// account on success, or a failed status.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

/**
 * Pairs an account with a status; success means status code 0.
 */
public class GoogleSignInResult {

    private final GoogleSignInAccount account;
    private final Status status;

    GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    /** isSuccess() */
    public boolean c() {
        return status.a() == 0;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    /** getSignInAccount() */
    public GoogleSignInAccount a() {
        return getSignInAccount();
    }

    public Status getStatus() {
        return status;
    }

    /** getStatus() */
    public Status b() {
        return getStatus();
    }
}
