// Stand-in for a collection in the cloud document store: its documents live in this process's in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String name;

    CollectionReference(FirebaseFirestore firestore, String name) {
        this.firestore = firestore;
        this.name = name;
    }

    public DocumentReference document(String documentPath) {
        // The real client refuses these the same way.
        if (documentPath == null) {
            throw new NullPointerException("Provided document path must not be null.");
        }
        // Any slash throws; the real client allows nested paths like "a/b/c".
        if (documentPath.isEmpty() || documentPath.contains("/")) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                    + name + (documentPath.isEmpty() ? "" : "/" + documentPath) + " has an odd number");
        }
        return new DocumentReference(firestore, name, documentPath);
    }

    // All documents of the collection, ordered by id as the service orders them.
    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> documents = new ArrayList<>();
        synchronized (firestore) {
            if (!firestore.networkEnabled) {
                // Real queries answer offline from cache.
                return FirebaseFirestore.offline();
            }
            Map<String, HashMap<String, Object>> docs = firestore.collections.get(name);
            if (docs != null) {
                for (HashMap<String, Object> doc : docs.values()) {
                    HashMap<String, Object> data = FirebaseFirestore.copyMap(doc);
                    documents.add(new DocumentSnapshot(data));
                }
            }
        }
        return FirebaseFirestore.done(new QuerySnapshot(documents));
    }
}
