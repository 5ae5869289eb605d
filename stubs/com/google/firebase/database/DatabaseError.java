// Part of the in-process stand-in for the Firebase Realtime Database (firebase-database, not served
// here): an error a listener or completion callback receives.
package com.google.firebase.database;

public class DatabaseError extends c {

    DatabaseError(int code, String message) {
        super(code, message);
    }

    public DatabaseException toException() {
        return c();
    }
}
