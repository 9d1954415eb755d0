// Stand-in for a realtime database error: only named by listeners' onCancelled; the in-memory tree never fails.
package com.google.firebase.database;

public final class DatabaseError {
    private DatabaseError() {
    }
}
