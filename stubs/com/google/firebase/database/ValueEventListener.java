// Part of the in-process stand-in for the Firebase Realtime Database (firebase-database, not served
// here): the listener of a location's whole value.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
