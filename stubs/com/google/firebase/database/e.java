// Part of the in-process stand-in for the Firebase Realtime Database (firebase-database, not served
// here): the obfuscated name the app writes for DatabaseReference, which extends it.
package com.google.firebase.database;

import java.util.List;

public abstract class e extends Query {

    e(List<String> path) {
        super(path, false, null, 0);
    }

    /** DatabaseReference.CompletionListener under its obfuscated name: a(error, ref) = onComplete. */
    public interface a_2 {
        void a(c error, e ref);
    }

    /** setValue(value, listener) */
    public abstract void a(Object value, a_2 listener);
}
