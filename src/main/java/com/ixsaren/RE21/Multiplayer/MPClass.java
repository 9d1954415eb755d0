/*
 * Keeps the multiplayer state as a single shared instance and builds Firebase Realtime Database
 * references under a root node named after the app's version number. getInstance creates the
 * object once and replaces the callback on every call. setRoom must run before the room, moves or
 * deck references are built, and setMyPlace must run before setMove. A listener on
 * ".info/connected" reports a lost connection to the current callback. setMove appends a move to
 * the room's move list and reports back once the write succeeds.
 */
package com.ixsaren.RE21.Multiplayer;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ixsaren.RE21.Classes.sc;

public class MPClass {
    public interface MPInterface {
        void successMove(String move);
        void onDisconnect();
    }

    String refRoom = "rooms_ver";
    MPInterface mpInterface;

    String currentRoom;
    String myPlace;

    private static MPClass INSTANCE;

    MPClass() {
        // Clients with a different sc.numberver read and write separate subtrees.
        refRoom += sc.numberver;
        // Removing before adding keeps connectListener from being registered twice on this
        // reference.
        FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(connectListener);
        FirebaseDatabase.getInstance().getReference(".info/connected").addValueEventListener(connectListener);
    }

    public static MPClass getInstance(MPInterface mpInterface) {
        if (INSTANCE == null)
            INSTANCE = new MPClass();

        // The latest caller's callback wins; passing null stops disconnect reports from
        // onDataChange, which returns early when no callback is set.
        INSTANCE.mpInterface = mpInterface;
        return INSTANCE;
    }

    public void setRoom(String room) {
        this.currentRoom = room;
    }

    public void setMyPlace(String place) {
        this.myPlace = place;
    }

    ValueEventListener connectListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            if (mpInterface == null) return;

            // The snapshot holds a Boolean, and only false triggers onDisconnect.
            boolean connected = snapshot.getValue(Boolean.class);
            if (!connected)
                mpInterface.onDisconnect();
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            mpInterface.onDisconnect();
        }
    };

    public DatabaseReference getRef() {
        return FirebaseDatabase.getInstance().getReference(refRoom);
    }

    public DatabaseReference getRoomRef() {
        // Uses currentRoom, so setRoom must be called first.
        return FirebaseDatabase.getInstance().getReference(refRoom).child(currentRoom);
    }

    public DatabaseReference getMovesRef() {
        return FirebaseDatabase.getInstance().getReference(refRoom).child(currentRoom).child("moves");
    }

    public DatabaseReference getDeckRef() {
        return FirebaseDatabase.getInstance().getReference(refRoom).child(currentRoom).child("deck");
    }

    public void setMove(String move) {
        // push adds a new child with a time-ordered key, so moves are kept in the order they were
        // written. The stored value carries the player's place as a prefix, for example place "p1"
        // and move "x" give "p1_x". successMove receives the move without the prefix.
        getMovesRef().push().setValue(myPlace + '_' + move).addOnSuccessListener(unused -> mpInterface.successMove(move));
    }
}
