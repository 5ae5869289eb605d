// Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth): carries the Google id token
// that FirebaseAuth.signInWithCredential turns into a user.
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
