// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth): the
// signed-in local account. Its id token carries the account id, email and name, which the Firebase
// Auth stand-in's GoogleAuthProvider credential reads back.
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String id, String email, String displayName) {
        String claims = id + "\n" + email + "\n" + displayName;
        idToken = Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** getIdToken() */
    public String b() {
        return idToken;
    }
}
