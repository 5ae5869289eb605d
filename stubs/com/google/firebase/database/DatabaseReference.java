// Part of the in-process stand-in for the Firebase Realtime Database (firebase-database, not served
// here): a location that is written at once; completion callbacks and Tasks finish on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;

public class DatabaseReference extends e {

    DatabaseReference(List<String> path) {
        super(path);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    public String getKey() {
        return key();
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(path.subList(0, path.size() - 1));
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(Repo.parsePath(pathString, path));
    }

    /** push(): a new child with a unique, time-ordered key. */
    public DatabaseReference a() {
        return child(Repo.pushId());
    }

    public DatabaseReference push() {
        return a();
    }

    /** setValue(value) */
    public Task<Void> a(Object value) {
        return setValue(value);
    }

    public Task<Void> setValue(Object value) {
        return write(Node.of(value, null));
    }

    /** The priority (a number or a string) orders this node among its siblings. */
    public Task<Void> setValue(Object value, Object priority) {
        return write(Node.of(value, priority));
    }

    /** setValue(value, listener) */
    public void a(Object value, CompletionListener listener) {
        setValue(value, listener);
    }

    public void setValue(Object value, CompletionListener listener) {
        write(Node.of(value, null));
        Repo.post(() -> listener.onComplete(null, this));
    }

    @Override
    public void a(Object value, a_2 listener) {
        write(Node.of(value, null));
        Repo.post(() -> listener.a(null, this));
    }

    public Task<Void> removeValue() {
        return write(null);
    }

    public void removeValue(CompletionListener listener) {
        removeValue();
        Repo.post(() -> listener.onComplete(null, this));
    }

    /** Runs the handler once on the current data, on the main looper, then calls its onComplete. */
    public void runTransaction(Transaction.Handler handler) {
        Repo.transact(this, handler);
    }

    private Task<Void> write(Node node) {
        Repo.set(path, node);
        return done();
    }

    private static Task<Void> done() {
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }
}
