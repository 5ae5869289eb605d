// Part of the in-process stand-in for the Firebase Realtime Database (firebase-database, not served
// here): the listener of a location's children. The app implements either the real names
// (onChildAdded, onChildChanged, onChildMoved) or the obfuscated ones (a, b, c); each calls the other.
package com.google.firebase.database;

public interface ChildEventListener {

    default void onChildAdded(DataSnapshot snapshot, String previousChildName) {
        a(snapshot, previousChildName);
    }

    /** onChildAdded */
    default void a(DataSnapshot snapshot, String previousChildName) {
        onChildAdded(snapshot, previousChildName);
    }

    default void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        b(snapshot, previousChildName);
    }

    /** onChildChanged */
    default void b(DataSnapshot snapshot, String previousChildName) {
        onChildChanged(snapshot, previousChildName);
    }

    default void onChildMoved(DataSnapshot snapshot, String previousChildName) {
        c(snapshot, previousChildName);
    }

    /** onChildMoved */
    default void c(DataSnapshot snapshot, String previousChildName) {
        onChildMoved(snapshot, previousChildName);
    }

    void onChildRemoved(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
