// Stand-in for com.google.firebase.auth.AuthResult (firebase-auth): the user a sign-in produced.
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }

    /** getUser() */
    public FirebaseUser a() {
        return getUser();
    }
}
