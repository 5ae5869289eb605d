// Part of the in-process stand-in for the Firebase Realtime Database (firebase-database, not served
// here): the handler of runTransaction and the result it returns.
package com.google.firebase.database;

public class Transaction {

    private Transaction() {
    }

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;
        final Node node;

        Result(boolean success, Node node) {
            this.success = success;
            this.node = node;
        }
    }

    /** The transaction writes data as the handler left it. */
    public static Result success(MutableData data) {
        return new Result(true, data.node);
    }
}
