// Part of the in-process stand-in for the Firebase Realtime Database (firebase-database, not served
// here): an immutable view of one location's data at the time of an event.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Node node;
    /** Orders the children; null for key order. */
    private final Query order;

    DataSnapshot(String key, Node node, Query order) {
        this.key = key;
        this.node = node;
        this.order = order;
    }

    public String getKey() {
        return key;
    }

    /** getValue(): a String, Long, Double, Boolean, HashMap, ArrayList, or null. */
    public Object a() {
        return node == null ? null : node.toPlain();
    }

    public Object getValue() {
        return a();
    }

    /** The value mapped to type; null when there is none. */
    public <T> T getValue(Class<T> type) {
        return Node.convert(node, type);
    }

    /** child(path) */
    public DataSnapshot a(String path) {
        List<String> keys = Repo.parsePath(path, Collections.emptyList());
        return new DataSnapshot(keys.isEmpty() ? key : keys.get(keys.size() - 1), Node.at(node, keys), null);
    }

    public DataSnapshot child(String path) {
        return a(path);
    }

    /** getChildrenCount() */
    public long b() {
        return node == null ? 0 : node.children.size();
    }

    /** getChildren(), in the order of the query that made this snapshot. */
    public Iterable<DataSnapshot> e() {
        List<DataSnapshot> list = new ArrayList<>();
        Query q = order != null ? order : new Query(Collections.emptyList(), false, null, 0);
        for (Map.Entry<String, Node> c : q.window(node)) {
            list.add(new DataSnapshot(c.getKey(), c.getValue(), null));
        }
        return list;
    }

    public Iterable<DataSnapshot> getChildren() {
        return e();
    }

    /** getPriority(): a Double, a String or null. */
    public Object f() {
        return node == null ? null : node.priority;
    }
}
