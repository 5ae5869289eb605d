// Part of the in-process stand-in for the Firebase Realtime Database (firebase-database, not served
// here): thrown for a bad path or URL, or a value that does not map.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
