// Stand-in for writes the realtime database server makes when this client disconnects: held, never run (one process never disconnects).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {
    private final FirebaseDatabase db;
    private final String path;

    OnDisconnect(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public Task<Void> setValue(Object value) {
        db.hold(path, value);
        // Done at once; real one awaits server acknowledgement.
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        db.hold(path, null);
        return Tasks.forResult(null);
    }

    // Drops the held writes at this location and under it.
    public Task<Void> cancel() {
        db.cancelHeld(path);
        return Tasks.forResult(null);
    }
}
