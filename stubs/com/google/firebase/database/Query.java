// Part of the in-process stand-in for the Firebase Realtime Database (firebase-database, not served
// here): a location with an optional order and limit, where value and child listeners are added.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    final List<String> path;
    private final boolean byPriority;
    private final List<String> orderChild;
    private final int limit;

    Query(List<String> path, boolean byPriority, List<String> orderChild, int limit) {
        this.path = path;
        this.byPriority = byPriority;
        this.orderChild = orderChild;
        this.limit = limit;
    }

    /** orderByPriority() */
    public Query d() {
        return new Query(path, true, null, limit);
    }

    /** orderByChild(path) */
    public Query b(String child) {
        return new Query(path, false, Repo.parsePath(child, Collections.emptyList()), limit);
    }

    /** limitToFirst(n) */
    public Query a(int n) {
        return new Query(path, byPriority, orderChild, n);
    }

    /** addValueEventListener: called now and on every change below this location. */
    public ValueEventListener a(ValueEventListener listener) {
        Repo.listen(this, listener, false);
        return listener;
    }

    /** addListenerForSingleValueEvent */
    public void b(ValueEventListener listener) {
        Repo.listen(this, listener, true);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        b(listener);
    }

    /** removeEventListener(ValueEventListener) */
    public void c(ValueEventListener listener) {
        Repo.unlisten(this, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        c(listener);
    }

    /** addChildEventListener */
    public ChildEventListener a(ChildEventListener listener) {
        Repo.listen(this, listener, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        return a(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Repo.unlisten(this, listener);
    }

    /** There is no server to sync with. */
    public void keepSynced(boolean keepSynced) {
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** What a child sorts by in this query: its priority, the value of the order child, or its key only. */
    Object sortValue(Node child) {
        return byPriority ? child.priority : orderChild != null ? Node.sortValue(Node.at(child, orderChild)) : null;
    }

    /** The children of n in this query's order, cut to its limit. */
    List<Map.Entry<String, Node>> window(Node n) {
        List<Map.Entry<String, Node>> list = new ArrayList<>(n == null ? Collections.emptySet() : n.children.entrySet());
        list.sort((x, y) -> {
            int c = Node.compareValues(sortValue(x.getValue()), sortValue(y.getValue()));
            return c != 0 ? c : Node.KEY_ORDER.compare(x.getKey(), y.getKey());
        });
        return limit > 0 && list.size() > limit ? list.subList(0, limit) : list;
    }

    /** A snapshot of n as this query sees it: only the children in its window, in its order. */
    DataSnapshot snapshot(Node n) {
        if (limit > 0 && n != null && n.children.size() > limit) {
            TreeMap<String, Node> kept = new TreeMap<>(Node.KEY_ORDER);
            for (Map.Entry<String, Node> c : window(n)) {
                kept.put(c.getKey(), c.getValue());
            }
            n = Node.withChildren(n, kept);
        }
        return new DataSnapshot(key(), n, this);
    }
}
