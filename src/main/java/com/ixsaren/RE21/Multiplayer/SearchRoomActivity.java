/*
 * Lists open multiplayer rooms from the database, lets the player select one to join or create a
 * new one, then stores the room id in MPClass and opens MultiplayerActivity. Every database action
 * first runs an internet check on a background thread through runAfterConnection. If the check or
 * the read fails, the buttons are re-enabled and a toast is shown. Buttons are disabled while a
 * request is in progress, and enableButton turns them back on from the state of the rooms list and
 * of the adapter's selection, both fields shared with the inner RoomAdapter.
 */
package com.ixsaren.RE21.Multiplayer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.ixsaren.RE21.Classes.BaseActivity;
import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.Menu.ChoseModeActivity;
import com.ixsaren.RE21.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchRoomActivity extends BaseActivity {
    private static final String TAG = "__________";

    MPClass mpClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_room);

        findViewById(R.id.createRoomBtn).setOnTouchListener(sc.touchListener);
        findViewById(R.id.updateBtn).setOnTouchListener(sc.touchListener);
        findViewById(R.id.connectBtn).setOnTouchListener(sc.touchListener);

        recycler = findViewById(R.id.roomList);
        recycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // All buttons stay disabled until the first list load finishes.
        enableButton(false);

        // A null callback means MPClass reports no disconnects while this screen is searching.
        mpClass = MPClass.getInstance(null);
        mpClass.getRef().onDisconnect();

        loadList();
    }

    void noConnection() {
        enableButton(true);
        sc.showToast(this, getString(R.string.connectfailedtocloud));
    }

    /**
     * The connectivity check runs on a new thread, and either the callback or noConnection is
     * posted back to the UI thread.
     */
    void runAfterConnection(Runnable callback) {
        new Thread(() -> {
            if (sc.isInternetAvailable())
                runOnUiThread(callback);
            else
                runOnUiThread(this::noConnection);
        }).start();
    }

    void loadList() {
         // Reads the whole versioned root once; each child key is a room id.
         runAfterConnection(() -> mpClass.getRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                rooms = new ArrayList<>();

                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    String p1 = (String)dataSnapshot.child("p1").getValue();
                    String p2 = (String)dataSnapshot.child("p2").getValue();
                    String name = dataSnapshot.getKey();

                    // A slot counts as free only when its value is an empty string. Both free
                    // lists the room as 0/2, one free lists it as 1/2, and a room with no free
                    // slot is left out. For example, p1 "" and p2 "abc" give 1/2; p1 missing and
                    // p2 "" also give 1/2.
                    if (p1 != null && p1.equals("")) {
                        if (p2 != null && p2.equals("")) {
                            rooms.add(new RoomClass(name, 0));
                        }
                        else
                            rooms.add(new RoomClass(name, 1));
                    }
                    else {
                        if (p2 != null && p2.equals("")) {
                            rooms.add(new RoomClass(name, 1));
                        }
                    }
                }

                runOnUiThread(() -> {
                    // With no open rooms, no adapter is created, so connect stays disabled.
                    if (rooms.size() == 0) {
                        findViewById(R.id.noRooms).setVisibility(View.VISIBLE);
                    }
                    else {
                        findViewById(R.id.noRooms).setVisibility(View.GONE);
                        adapter = new RoomAdapter();
                        recycler.setAdapter(adapter);
                    }

                    // Runs after rooms is filled, so the room-count check for the create button
                    // uses the fresh list.
                    enableButton(true);
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                noConnection();
            }
        }));
    }

    ArrayList<RoomClass> rooms;
    RoomAdapter adapter;
    RecyclerView recycler;

    public void connectClicked(View v) {
        runAfterConnection(() -> {
            enableButton(false);
            // Relies on a selection: enableButton only enables connect once selectedPos is not -1.
            RoomClass r = adapter.getSelectedRoom();

            // The room is read again before joining because it may have filled up since the list
            // was loaded.
            mpClass.getRef().child("" + r.id).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    String p1 = (String) snapshot.child("p1").getValue();
                    String p2 = (String) snapshot.child("p2").getValue();

                    if ((p1 != null && p1.equals("")) || (p2 != null && p2.equals(""))) {
                        startRoom("" + r.id);
                    } else {
                        // A full room triggers a list refresh as well as the toast.
                        updateClicked(findViewById(R.id.updateBtn));
                        sc.showToast(SearchRoomActivity.this, getString(R.string.fullroom));
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    noConnection();
                }
            });
        });
    }

    public void createRoomClicked(View v) {
        runAfterConnection(() -> {
            enableButton(false);
            mpClass.getRef().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    Map<String, String> u = new HashMap<>();
                    u.put("p1", "");
                    u.put("p2", "");

                    // The new room's key is the current child count plus one, so 3 existing rooms
                    // give "4". Both slots start as empty strings, so the room is listed as 0/2.
                    // startRoom runs only after the write succeeds.
                    mpClass.getRef().child("" + (snapshot.getChildrenCount() + 1)).setValue(u).addOnSuccessListener(unused ->
                        startRoom("" + (snapshot.getChildrenCount() + 1))
                    );
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    noConnection();
                }
            });
        });
    }

    public void updateClicked(View v) {
        // Clearing the list and adapter also drops the selection, so connect stays off until a
        // room is picked again.
        rooms = null;
        adapter = null;
        recycler.setAdapter(null);

        enableButton(false);
        loadList();
    }

    void startRoom(String room) {
        Intent intent = new Intent(this, MultiplayerActivity.class);
        // The room must be stored before MultiplayerActivity builds its references from MPClass.
        mpClass.setRoom(room);

        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    void enableButton(boolean enabled) {
        if (enabled) {
            // Create is offered only when the loaded list holds at most 3 open rooms; with 4
            // listed it stays disabled.
            if (rooms != null && rooms.size() <= 3) {
                findViewById(R.id.createRoomBtn).setEnabled(true);
                ((TextView) findViewById(R.id.createRoomBtn)).setTextColor(getResources().getColor(R.color.white));
            }
            if (adapter != null && adapter.selectedPos != -1) {
                findViewById(R.id.connectBtn).setEnabled(true);
                ((TextView) findViewById(R.id.connectBtn)).setTextColor(getResources().getColor(R.color.white));
            }
        }
        else {
            ((TextView) findViewById(R.id.connectBtn)).setTextColor(getResources().getColor(R.color.disabledbtn));
            ((TextView) findViewById(R.id.createRoomBtn)).setTextColor(getResources().getColor(R.color.disabledbtn));
            findViewById(R.id.createRoomBtn).setEnabled(false);
            findViewById(R.id.connectBtn).setEnabled(false);
        }

        // The update button follows the flag directly, with no list or selection condition.
        findViewById(R.id.updateBtn).setEnabled(enabled);
        ((TextView) findViewById(R.id.updateBtn)).setTextColor(getResources().getColor(enabled ? R.color.white : R.color.disabledbtn));
    }

    @Override
    public void onBackPressed() {
        // Back returns to the mode selection screen instead of just closing this one.
        startActivity(new Intent(this, ChoseModeActivity.class));
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.RoomViewHolder> {
        /**
         * -1 means no room is selected.
         */
        int selectedPos = -1;

        class RoomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView roomId;
            TextView roomPeoples;

            public RoomViewHolder(View itemView) {
                super(itemView);

                roomId = itemView.findViewById(R.id.roomNumber);
                roomPeoples = itemView.findViewById(R.id.roomPeoples);

                itemView.setOnClickListener(this);
            }

            public void bind() {
                itemView.setBackgroundColor((selectedPos == getAdapterPosition())
                        ? itemView.getResources().getColor(R.color.selectedroom)
                        : Color.TRANSPARENT);

                // Shows the room label, then a number sign and the room's database key.
                roomId.setText(itemView.getResources().getString(R.string.room) + " \u2116" + rooms.get(getAdapterPosition()).id);
                roomPeoples.setText(rooms.get(getAdapterPosition()).peopleCount + "/2");
            }

            @Override
            public void onClick(View v) {
                // Both the old and the new row are redrawn, so only the selected row keeps the
                // highlight.
                notifyItemChanged(selectedPos);
                selectedPos = getAdapterPosition();
                notifyItemChanged(selectedPos);

                // Re-evaluates the buttons so connect becomes available after a selection.
                enableButton(true);
            }
        }


        @NonNull
        @Override
        public RoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_item, parent, false);
            return new RoomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RoomViewHolder holder, int position) {
            holder.bind();
        }

        @Override
        public int getItemCount() {
            // The adapter is only created after rooms is filled, so rooms is never null while the
            // adapter is set.
            return rooms.size();
        }

        public RoomClass getSelectedRoom() {
            return rooms.get(selectedPos);
        }
    }

    /**
     * id is the room's database key; peopleCount is 0 or 1 for listed rooms.
     */
    static class RoomClass {
        public String id;
        public int peopleCount;

        public RoomClass(String id, int peopleCount) {
            this.id = id;
            this.peopleCount = peopleCount;
        }
    }
}
