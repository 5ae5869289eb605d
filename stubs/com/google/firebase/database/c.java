// Part of the in-process stand-in for the Firebase Realtime Database (firebase-database, not served
// here): the obfuscated name the app writes for DatabaseError, which extends it.
package com.google.firebase.database;

public abstract class c {

    final int code;
    private final String message;

    c(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** getMessage() */
    public String b() {
        return message;
    }

    /** toException() */
    public DatabaseException c() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
