// Part of the in-process stand-in for the Firebase Realtime Database (firebase-database, not served
// here): one immutable node of the JSON tree, its key order, and its mapping to and from app objects.
package com.google.firebase.database;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

final class Node {

    /** Maps objects as Firebase does: public getters, setters and fields; unknown keys and nulls skipped. */
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.USE_LONG_FOR_INTS, true)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setDefaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.NON_NULL))
            .setVisibility(PropertyAccessor.ALL, Visibility.NONE)
            .setVisibility(PropertyAccessor.GETTER, Visibility.PUBLIC_ONLY)
            .setVisibility(PropertyAccessor.IS_GETTER, Visibility.PUBLIC_ONLY)
            .setVisibility(PropertyAccessor.SETTER, Visibility.PUBLIC_ONLY)
            .setVisibility(PropertyAccessor.FIELD, Visibility.PUBLIC_ONLY)
            .setVisibility(PropertyAccessor.CREATOR, Visibility.ANY);

    /** Firebase key order: keys that read as 32-bit ints first, by number, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };

    private static final SortedMap<String, Node> NONE = Collections.unmodifiableSortedMap(new TreeMap<>(KEY_ORDER));

    /** String, Long, Double or Boolean; null for a node with children. */
    final Object leaf;
    final SortedMap<String, Node> children;
    /** Double, String or null. */
    final Object priority;

    private Node(Object leaf, SortedMap<String, Node> children, Object priority) {
        this.leaf = leaf;
        this.children = children;
        this.priority = priority instanceof Number ? (Object) ((Number) priority).doubleValue()
                : priority instanceof String ? priority : null;
    }

    /** The node for an app value (null, empty maps and empty lists give no node). */
    static Node of(Object value, Object priority) {
        Node n;
        try {
            n = value == null ? null : fromJson(MAPPER.valueToTree(value));
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Failed to convert " + value.getClass().getName() + ": " + e.getMessage());
        }
        return n == null || priority == null ? n : n.withPriority(priority);
    }

    /** Reads JSON; {".value": v, ".priority": p} gives a leaf with a priority, as in Firebase exports. */
    private static Node fromJson(JsonNode j) {
        if (j == null || j.isNull() || j.isMissingNode()) {
            return null;
        }
        if (j.isContainerNode()) {
            Node p = fromJson(j.get(".priority"));
            Object prio = p == null ? null : p.leaf;
            if (j.has(".value")) {
                Node v = fromJson(j.get(".value"));
                return v == null ? null : new Node(v.leaf, v.children, prio);
            }
            TreeMap<String, Node> kids = new TreeMap<>(KEY_ORDER);
            for (int i = 0; j.isArray() && i < j.size(); i++) {
                putChild(kids, String.valueOf(i), fromJson(j.get(i)));
            }
            for (Iterator<Map.Entry<String, JsonNode>> it = j.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> f = it.next();
                putChild(kids, f.getKey(), f.getKey().startsWith(".") ? null : fromJson(f.getValue()));
            }
            return kids.isEmpty() ? null : new Node(null, Collections.unmodifiableSortedMap(kids), prio);
        }
        if (j.isBoolean()) {
            return new Node(j.booleanValue(), NONE, null);
        }
        if (j.isIntegralNumber()) {
            return new Node(j.longValue(), NONE, null);
        }
        if (j.isNumber()) {
            double d = j.doubleValue();
            boolean whole = d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15;
            return new Node(whole ? (Object) (long) d : (Object) d, NONE, null);
        }
        return new Node(j.asText(), NONE, null);
    }

    private static void putChild(Map<String, Node> kids, String key, Node child) {
        if (child == null) {
            kids.remove(key);
        } else {
            kids.put(key, child);
        }
    }

    /** n with other children (n has children). */
    static Node withChildren(Node n, SortedMap<String, Node> children) {
        return new Node(null, Collections.unmodifiableSortedMap(children), n.priority);
    }

    Node withPriority(Object priority) {
        return new Node(leaf, children, priority);
    }

    /** The node at path below root, or null. */
    static Node at(Node root, List<String> path) {
        Node n = root;
        for (int i = 0; n != null && i < path.size(); i++) {
            n = n.children.get(path.get(i));
        }
        return n;
    }

    /** A copy of n with value at path (from index i); branches left empty disappear. */
    static Node put(Node n, List<String> path, int i, Node value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Node> kids = new TreeMap<>(KEY_ORDER);
        if (n != null) {
            kids.putAll(n.children);
        }
        putChild(kids, path.get(i), put(kids.get(path.get(i)), path, i + 1, value));
        boolean keepPriority = n != null && n.leaf == null;
        return kids.isEmpty() ? null : new Node(null, Collections.unmodifiableSortedMap(kids), keepPriority ? n.priority : null);
    }

    /** Plain value: the leaf, or a HashMap of children, or an ArrayList when the keys are a dense 0..n. */
    Object toPlain() {
        if (leaf != null) {
            return leaf;
        }
        int max = -1;
        for (String key : children.keySet()) {
            Integer index = asInt(key);
            max = index == null || index < 0 || max == Integer.MAX_VALUE ? Integer.MAX_VALUE : Math.max(max, index);
        }
        if (max < 2 * children.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                Node c = children.get(String.valueOf(i));
                list.add(c == null ? null : c.toPlain());
            }
            return list;
        }
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Node> c : children.entrySet()) {
            map.put(c.getKey(), c.getValue().toPlain());
        }
        return map;
    }

    /** The value of n as type, or null when n is null. */
    static <T> T convert(Node n, Class<T> type) {
        if (n == null) {
            return null;
        }
        try {
            return MAPPER.convertValue(n.toPlain(), type);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Failed to convert value to " + type.getName() + ": " + e.getMessage());
        }
    }

    /** Firebase value order: missing, false, true, numbers, strings, then objects (branch nodes). */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (ra == 3) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ra == 4 ? ((String) a).compareTo((String) b) : 0;
    }

    /** The value a node sorts by: its leaf, or the node itself when it has children. */
    static Object sortValue(Node n) {
        return n == null ? null : n.leaf != null ? n.leaf : n;
    }

    private static int rank(Object v) {
        return v == null ? 0 : Boolean.FALSE.equals(v) ? 1 : Boolean.TRUE.equals(v) ? 2
                : v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9]\\d{0,9})")) {
            return null;
        }
        long v = Long.parseLong(key);
        return v == (int) v ? (Integer) (int) v : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Node && Objects.equals(leaf, ((Node) o).leaf)
                && children.equals(((Node) o).children) && Objects.equals(priority, ((Node) o).priority);
    }

    @Override
    public int hashCode() {
        return Objects.hash(leaf, children, priority);
    }
}
