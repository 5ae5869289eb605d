// Stand-in for the user type of Firebase Auth (firebase-auth) under its obfuscated name j, the
// supertype of FirebaseUser. The app reads the user through these four members.
package com.google.firebase.auth;

public abstract class j {

    /** getUid() */
    public abstract String a();

    /** isAnonymous() */
    public abstract boolean b();

    /** getDisplayName() */
    public abstract String e();

    /** getEmail() */
    public abstract String f();
}
