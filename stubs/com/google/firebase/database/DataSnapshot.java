// Stand-in for a read of one realtime database location: an unchanging part of this process's in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public DataSnapshot child(String path) {
        String p = FirebaseDatabase.join("", path);
        return new DataSnapshot(FirebaseDatabase.lastKey(p), FirebaseDatabase.descend(node, FirebaseDatabase.segments(p), 0));
    }

    public String getKey() {
        return key;
    }

    // null when nothing is here; String, Boolean, Long, Double, or a HashMap<String, Object> for a subtree.
    public Object getValue() {
        return export(node);
    }

    // A cast, except that a whole number can also be read as Integer or Double.
    public <T> T getValue(Class<T> valueType) {
        Object v = getValue();
        if (v instanceof Long && valueType == Integer.class) v = ((Long) v).intValue();
        if (v instanceof Long && valueType == Double.class) v = ((Long) v).doubleValue();
        return valueType.cast(v);
    }

    public long getChildrenCount() {
        return FirebaseDatabase.children(node).size();
    }

    // In key order.
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        for (Map.Entry<String, Object> e : FirebaseDatabase.children(node).entrySet())
            list.add(new DataSnapshot(e.getKey(), e.getValue()));
        return list;
    }

    private static Object export(Object node) {
        // Integer-keyed subtrees stay maps here, whereas the real client can return them as a
        // List.
        if (!(node instanceof Map)) return node;
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : FirebaseDatabase.children(node).entrySet())
            out.put(e.getKey(), export(e.getValue()));
        return out;
    }
}
