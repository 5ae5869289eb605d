// Stand-in for the Firebase Realtime Database (firebase-database, not served here). One in-process
// JSON tree per process, kept in memory: values written are read back, listeners are told of changes.
package com.google.firebase.database;

import java.util.Collections;

public class FirebaseDatabase extends g {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** getInstance() */
    public static FirebaseDatabase a() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Repo.parsePath(path, Collections.emptyList()));
    }

    /** getReference(path) */
    public DatabaseReference a(String path) {
        return getReference(path);
    }

    /** Any host: there is one tree. */
    public DatabaseReference getReferenceFromUrl(String url) {
        return new DatabaseReference(Repo.parsePath("", Repo.parseUrl(url)));
    }

    /** getReferenceFromUrl(url); the app's FirebaseUrls give paths from the root, read as such. */
    @Override
    public DatabaseReference b(String url) {
        return url.isEmpty() || url.contains("://") ? getReferenceFromUrl(url) : getReference(url);
    }

    /** The tree is in memory only; there is nothing to persist. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    /** setPersistenceEnabled(enabled) */
    @Override
    public void a(boolean enabled) {
        setPersistenceEnabled(enabled);
    }
}
