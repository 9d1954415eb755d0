// Stand-in for a document in the cloud document store: reads and writes this process's in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads and writes one document of the shared in-memory store under its lock, completing every
 * task before returning.
 */
public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        HashMap<String, Object> data = null;
        synchronized (firestore) {
            // Offline, this stub always fails the read; the real client serves a cached copy and
            // fails only when none is cached.
            if (!firestore.networkEnabled) {
                return FirebaseFirestore.offline();
            }
            Map<String, HashMap<String, Object>> docs = firestore.collections.get(collection);
            if (docs != null && docs.containsKey(id)) {
                data = FirebaseFirestore.copyMap(docs.get(id));
            }
        }
        return FirebaseFirestore.done(new DocumentSnapshot(data));
    }

    // Replaces the whole document.
    public Task<Void> set(Map<String, Object> data) {
        HashMap<String, Object> copy = FirebaseFirestore.copyMap(data);
        synchronized (firestore) {
            TreeMap<String, HashMap<String, Object>> docs = firestore.collections.get(collection);
            if (docs == null) {
                docs = new TreeMap<>();
                firestore.collections.put(collection, docs);
            }
            docs.put(id, copy);
        }
        return FirebaseFirestore.done(null);
    }

    // Merges top-level fields into an existing document; fails on a missing one.
    public Task<Void> update(Map<String, Object> data) {
        HashMap<String, Object> copy = FirebaseFirestore.copyMap(data);
        synchronized (firestore) {
            Map<String, HashMap<String, Object>> docs = firestore.collections.get(collection);
            HashMap<String, Object> doc = docs == null ? null : docs.get(id);
            if (doc == null) {
                return FirebaseFirestore.failed(new IllegalStateException(
                        "NOT_FOUND: No document to update: " + collection + "/" + id));
            }
            doc.putAll(copy);
        }
        return FirebaseFirestore.done(null);
    }

    /**
     * A dotted field stays one top-level key here; the real client treats it as a nested field
     * path.
     */
    public Task<Void> update(String field, Object value) {
        return update(Collections.singletonMap(field, value));
    }

    public Task<Void> delete() {
        synchronized (firestore) {
            Map<String, HashMap<String, Object>> docs = firestore.collections.get(collection);
            if (docs != null) {
                docs.remove(id);
            }
        }
        return FirebaseFirestore.done(null);
    }
}
