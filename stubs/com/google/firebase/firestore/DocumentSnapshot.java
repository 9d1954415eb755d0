// Stand-in for a read of one cloud document: a copy taken from this process's in-memory store.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final HashMap<String, Object> data; // null when the document does not exist

    DocumentSnapshot(HashMap<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public Object get(String field) {
        // No dotted nested paths here, unlike the real client.
        return data == null ? null : FirebaseFirestore.copy(data.get(field));
    }

    public String getString(String field) {
        Object value = get(field);
        if (value != null && !(value instanceof String)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.String");
        }
        return (String) value;
    }

    public Map<String, Object> getData() {
        return data == null ? null : FirebaseFirestore.copyMap(data);
    }
}
