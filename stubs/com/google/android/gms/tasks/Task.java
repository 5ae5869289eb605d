// Stand-in for the Play services Tasks API (com.google.android.gms.tasks.Task, play-services-tasks),
// which the app calls under both its real and its obfuscated member names. A concrete task that its
// producer completes with setResult or setException; every listener runs posted on the main looper,
// also when it is added after completion.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

    private final List<Object> listeners = new ArrayList<>();
    private boolean complete;
    private boolean canceled;
    private TResult result;
    private Exception exception;

    /** Completes the task successfully; a task completes once only. */
    public boolean setResult(TResult value) {
        return finish(value, null, false);
    }

    /** Completes the task with a failure; a task completes once only. */
    public boolean setException(Exception e) {
        return finish(null, e, false);
    }

    /** Completes the task as cancelled: failure listeners get the given exception. */
    protected boolean setCanceled(Exception e) {
        return finish(null, e, true);
    }

    private boolean finish(TResult value, Exception e, boolean cancel) {
        List<Object> toCall;
        synchronized (this) {
            if (complete) {
                return false;
            }
            complete = true;
            canceled = cancel;
            result = value;
            exception = e;
            toCall = new ArrayList<>(listeners);
        }
        for (Object listener : toCall) {
            post(listener);
        }
        return true;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    /** isSuccessful() */
    public synchronized boolean b() {
        return complete && exception == null && !canceled;
    }

    public boolean isSuccessful() {
        return b();
    }

    /** getResult() */
    public synchronized TResult c() {
        return result;
    }

    public TResult getResult() {
        return c();
    }

    /** getException() */
    public synchronized Exception d() {
        return exception;
    }

    public Exception getException() {
        return d();
    }

    /** isCanceled() */
    public synchronized boolean e() {
        return canceled;
    }

    /** addOnCompleteListener(listener) */
    public Task<TResult> a(OnCompleteListener<TResult> listener) {
        addListener(listener);
        return this;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return a(listener);
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return a(listener);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        addListener(listener);
        return this;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(listener);
    }

    /** Registers a complete, success or failure listener; posts it at once when already complete. */
    protected void addListener(Object listener) {
        boolean done;
        synchronized (this) {
            listeners.add(listener);
            done = complete;
        }
        if (done) {
            post(listener);
        }
    }

    /** Runs the given work on the main looper. */
    protected static void postToMain(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    @SuppressWarnings("unchecked")
    private void post(final Object listener) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (listener instanceof OnCompleteListener) {
                    ((OnCompleteListener<TResult>) listener).onComplete(Task.this);
                } else if (listener instanceof OnSuccessListener) {
                    if (b()) {
                        ((OnSuccessListener<TResult>) listener).onSuccess(c());
                    }
                } else if (listener instanceof OnFailureListener) {
                    if (!b()) {
                        ((OnFailureListener) listener).onFailure(d());
                    }
                }
            }
        });
    }
}
