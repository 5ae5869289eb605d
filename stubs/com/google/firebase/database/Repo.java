// Part of the in-process stand-in for the Firebase Realtime Database (firebase-database, not served
// here): the one tree of this process, its listeners, the events a write causes, paths and push ids.
// Every callback is posted to the main looper, as the real SDK delivers them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

final class Repo {

    private static final Object LOCK = new Object();
    private static final List<String> INFO = Collections.singletonList(".info");
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new SecureRandom();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime;

    /** ".info/connected" reads true; writing false to it is how a run or test goes offline. */
    private static Node root = Node.put(null, Arrays.asList(".info", "connected"), 0, Node.of(true, null));
    private static final List<Registration> registrations = new ArrayList<>();

    private Repo() {
    }

    /** One listener on one query; an inactive one gets nothing more, even events already posted. */
    private static final class Registration {
        final Query query;
        final Object listener;
        volatile boolean active = true;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    static void set(List<String> path, Node value) {
        Map<List<String>, Node> writes = new HashMap<>();
        writes.put(path, value);
        update(writes);
    }

    /** Applies each write (path to node) at once, then posts the events of every listener they touch. */
    static void update(Map<List<String>, Node> writes) {
        synchronized (LOCK) {
            Node old = root;
            for (Map.Entry<List<String>, Node> w : writes.entrySet()) {
                Node info = Node.at(root, INFO);
                root = Node.put(root, w.getKey(), 0, w.getValue());
                if (w.getKey().isEmpty()) {
                    root = Node.put(root, INFO, 0, info);
                }
            }
            for (Registration r : registrations) {
                Node was = Node.at(old, r.query.path);
                Node is = Node.at(root, r.query.path);
                if (Objects.equals(was, is)) {
                    continue;
                }
                if (r.listener instanceof ValueEventListener) {
                    post(r, () -> ((ValueEventListener) r.listener).onDataChange(r.query.snapshot(is)));
                } else {
                    childEvents(r, was, is);
                }
            }
        }
    }

    /** Removed, added, moved and changed events between two states of a child listener's window. */
    private static void childEvents(Registration r, Node was, Node is) {
        ChildEventListener l = (ChildEventListener) r.listener;
        Map<String, Node> before = new LinkedHashMap<>();
        Map<String, String> prevBefore = new HashMap<>();
        String prev = null;
        for (Map.Entry<String, Node> c : r.query.window(was)) {
            before.put(c.getKey(), c.getValue());
            prevBefore.put(c.getKey(), prev);
            prev = c.getKey();
        }
        List<Map.Entry<String, Node>> after = r.query.window(is);
        List<String> afterKeys = new ArrayList<>();
        for (Map.Entry<String, Node> c : after) {
            afterKeys.add(c.getKey());
        }
        for (Map.Entry<String, Node> c : before.entrySet()) {
            if (!afterKeys.contains(c.getKey())) {
                post(r, () -> l.onChildRemoved(new DataSnapshot(c.getKey(), c.getValue(), null)));
            }
        }
        prev = null;
        for (Map.Entry<String, Node> c : after) {
            String key = c.getKey();
            String p = prev;
            DataSnapshot snapshot = new DataSnapshot(key, c.getValue(), null);
            Node old = before.get(key);
            if (old == null) {
                post(r, () -> l.onChildAdded(snapshot, p));
            } else {
                if (!Objects.equals(prevBefore.get(key), p)
                        && !Objects.equals(r.query.sortValue(old), r.query.sortValue(c.getValue()))) {
                    post(r, () -> l.onChildMoved(snapshot, p));
                }
                if (!old.equals(c.getValue())) {
                    post(r, () -> l.onChildChanged(snapshot, p));
                }
            }
            prev = key;
        }
    }

    /** Adds a listener: it first gets the current data (value, or each child as added). */
    static void listen(Query query, Object listener, boolean once) {
        synchronized (LOCK) {
            Registration r = new Registration(query, listener);
            Node n = Node.at(root, query.path);
            if (listener instanceof ValueEventListener) {
                post(r, () -> ((ValueEventListener) listener).onDataChange(query.snapshot(n)));
            } else {
                childEvents(r, null, n);
            }
            if (!once) {
                registrations.add(r);
            }
        }
    }

    static void unlisten(Query query, Object listener) {
        synchronized (LOCK) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration r = registrations.get(i);
                if (r.listener == listener && r.query.path.equals(query.path)) {
                    r.active = false;
                    registrations.remove(i);
                }
            }
        }
    }

    /** One pass of the handler on the current data; a success result is written. */
    static void transact(DatabaseReference ref, Transaction.Handler handler) {
        post(() -> {
            DatabaseError error = null;
            boolean committed = false;
            Node result;
            synchronized (LOCK) {
                try {
                    Transaction.Result r = handler.doTransaction(new MutableData(Node.at(root, ref.path)));
                    if (r.success) {
                        set(ref.path, r.node);
                        committed = true;
                    }
                } catch (RuntimeException e) {
                    error = new DatabaseError(-11, "User code called from the Firebase Database runloop threw an exception: " + e);
                }
                result = Node.at(root, ref.path);
            }
            DatabaseError e = error;
            boolean done = committed;
            // After the events of the write, as the real SDK reports them.
            post(() -> handler.onComplete(e, done, e != null ? null : new DataSnapshot(ref.getKey(), result, null)));
        });
    }

    /** Runs work on the main looper. */
    static void post(Runnable work) {
        post(null, work);
    }

    /** Runs work on the main looper, unless its registration is removed before then. */
    private static void post(Registration r, Runnable work) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (r == null || r.active) {
                work.run();
            }
        });
    }

    /** Path segments of "a/b/c"; a key may not hold . # $ [ ] (only ".info" at the root). */
    static List<String> parsePath(String path, List<String> base) {
        List<String> out = new ArrayList<>(base);
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            if (key.matches(".*[.#$\\[\\]].*") && !(out.isEmpty() && key.equals(".info"))) {
                throw new DatabaseException("Invalid Firebase Database path: " + path);
            }
            out.add(key);
        }
        return Collections.unmodifiableList(out);
    }

    /** The path of "https://host/a/b"; the host is not checked, there is one tree. */
    static List<String> parseUrl(String url) {
        int scheme = url == null ? -1 : url.indexOf("://");
        if (scheme <= 0 || url.length() == scheme + 3 || url.charAt(scheme + 3) == '/') {
            throw new DatabaseException("Invalid Firebase Database url specified: " + url);
        }
        int slash = url.indexOf('/', scheme + 3);
        String path = slash < 0 ? "" : url.substring(slash).replaceFirst("[?#].*", "");
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            keys.add(URLDecoder.decode(key.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return parsePath(String.join("/", keys), Collections.emptyList());
    }

    /** A 20-character key: 8 of time, 12 random ones counted up within the same millisecond. */
    static synchronized String pushId() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        int i = 11;
        for (; sameTime && i >= 0 && lastRandom[i] == 63; i--) {
            lastRandom[i] = 0;
        }
        for (int k = 0; k < 12; k++) {
            lastRandom[k] = sameTime ? lastRandom[k] + (k == i ? 1 : 0) : RANDOM.nextInt(64);
            id[8 + k] = PUSH_CHARS.charAt(lastRandom[k]);
        }
        return new String(id);
    }
}
