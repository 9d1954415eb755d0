// Stand-in for the cloud document store's client: an in-memory store in this process (no server here).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    // collection name -> document id -> fields; guarded by this instance's lock.
    final Map<String, TreeMap<String, HashMap<String, Object>>> collections = new HashMap<>();

    // While the network is disabled, reads fail as the client's do offline; writes still apply.
    boolean networkEnabled = true;

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> disableNetwork() {
        networkEnabled = false;
        return done(null);
    }

    public synchronized Task<Void> enableNetwork() {
        networkEnabled = true;
        return done(null);
    }

    public CollectionReference collection(String collectionPath) {
        if (collectionPath == null) {
            throw new NullPointerException("Provided collection path must not be null.");
        }
        return new CollectionReference(this, collectionPath);
    }

    // A copy of a value as the service gives it back: whole numbers as Long, fractions as
    // Double, maps as HashMap, lists as ArrayList.
    static Object copy(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte || value instanceof Long) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Map) {
            return copyMap((Map<?, ?>) value);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copy(item));
            }
            return list;
        }
        // Other objects pass through as they are; the real client maps plain objects to fields or
        // rejects them.
        return value;
    }

    static HashMap<String, Object> copyMap(Map<?, ?> map) {
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            // Any key becomes its string here; the real client rejects maps with non-string keys.
            out.put(String.valueOf(e.getKey()), copy(e.getValue()));
        }
        return out;
    }

    static <T> Task<T> done(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    static <T> Task<T> offline() {
        return failed(new IllegalStateException("UNAVAILABLE: Failed to get document because the client is offline."));
    }

    static <T> Task<T> failed(Exception e) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setException(e);
        return source.getTask();
    }
}
