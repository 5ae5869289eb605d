// Part of the in-process stand-in for the Firebase Realtime Database (firebase-database, not served
// here): the obfuscated name the app writes for FirebaseDatabase, which extends it.
package com.google.firebase.database;

public abstract class g {

    /** getInstance() */
    public static g a() {
        return FirebaseDatabase.getInstance();
    }

    /** getReferenceFromUrl(url) */
    public abstract e b(String url);

    /** setPersistenceEnabled(enabled) */
    public abstract void a(boolean enabled);
}
