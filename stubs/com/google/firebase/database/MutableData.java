// Part of the in-process stand-in for the Firebase Realtime Database (firebase-database, not served
// here): the data a transaction handler reads and replaces.
package com.google.firebase.database;

public class MutableData {

    Node node;

    MutableData(Node node) {
        this.node = node;
    }

    /** getValue() */
    public Object b() {
        return node == null ? null : node.toPlain();
    }

    public <T> T getValue(Class<T> type) {
        return Node.convert(node, type);
    }

    /** setValue(value) */
    public void a(Object value) {
        node = Node.of(value, null);
    }

    public void setValue(Object value) {
        a(value);
    }
}
