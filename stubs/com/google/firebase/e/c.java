// Stand-in for FileDownloadTask (firebase-storage), called under its obfuscated name
// com.google.firebase.e.c: copies a local object file (see h) into the destination file on a
// background thread. Progress listeners get snapshots, the first with the total size and nothing
// transferred (none for an empty object); then the task succeeds with the last snapshot, or fails
// (missing object, copy error, or n() = cancel). All listeners run on the main looper, complete
// listeners after success or failure.
package com.google.firebase.e;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

public class c extends Task<c.a_2> {

    /** FileDownloadTask.TaskSnapshot */
    public static class a_2 {

        private final long transferred;
        private final long total;

        a_2(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        /** getBytesTransferred() */
        public long a() {
            return transferred;
        }

        /** getTotalByteCount() */
        public long b() {
            return total;
        }
    }

    private final File source;
    private final File destination;
    private final List<f<a_2>> progressListeners = new ArrayList<>();
    private volatile boolean cancelRequested;

    c(File source, File destination) {
        this.source = source;
        this.destination = destination;
    }

    /** Starts the copy once the caller, on the main looper, has added its listeners. */
    void start() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        copy();
                    }
                }, "storage-download").start();
            }
        });
    }

    private void copy() {
        if (source == null || !source.isFile()) {
            setException(new FileNotFoundException("Object does not exist at location: " + source));
            return;
        }
        final long total = source.length();
        long transferred = 0;
        if (total > 0) {
            // the total is known before any byte arrives
            progress(new a_2(0, total));
        }
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {
            int read;
            while (!cancelRequested && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                transferred += read;
                progress(new a_2(transferred, total));
            }
        } catch (IOException e) {
            setException(e);
            return;
        }
        if (cancelRequested) {
            setCanceled(new CancellationException("The operation was cancelled."));
        } else {
            setResult(new a_2(transferred, total));
        }
    }

    /** Posts a snapshot to the progress listeners. */
    private void progress(final a_2 snapshot) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                List<f<a_2>> toCall;
                synchronized (c.this) {
                    toCall = new ArrayList<>(progressListeners);
                }
                for (f<a_2> listener : toCall) {
                    listener.a(snapshot);
                }
            }
        });
    }

    /** addOnSuccessListener(listener) */
    public c b(OnSuccessListener<a_2> listener) {
        addListener(listener);
        return this;
    }

    /** addOnFailureListener(listener) */
    public c b(OnFailureListener listener) {
        addListener(listener);
        return this;
    }

    /** addOnCompleteListener(listener) */
    public c b(OnCompleteListener<a_2> listener) {
        addListener(listener);
        return this;
    }

    /** addOnProgressListener(listener) */
    public synchronized c a(f<a_2> listener) {
        progressListeners.add(listener);
        return this;
    }

    /**
     * cancel(): stops the copy; the task then fails with a CancellationException and e() is true.
     * False when the task has already completed.
     */
    public boolean n() {
        if (isComplete()) {
            return false;
        }
        cancelRequested = true;
        return true;
    }
}
