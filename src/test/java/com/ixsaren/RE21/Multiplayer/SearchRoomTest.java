/*
 * Drives the room search screen against the in-memory realtime database under Robolectric. Each
 * phase writes rooms directly and builds a fresh search activity, then waits so that its listeners
 * fill the list. It then taps rows and buttons and checks the database, the toasts and the started
 * activities. Any multiplayer activity a phase opens is destroyed before the next phase, so its
 * listeners don't act later.
 */
package com.ixsaren.RE21.Multiplayer;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsaren.RE21.AppTestCase;
import com.ixsaren.RE21.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.ixsaren.RE21.Multiplayer.MultiplayerTest.open;
import static com.ixsaren.RE21.Multiplayer.MultiplayerTest.read;
import static com.ixsaren.RE21.Multiplayer.MultiplayerTest.room;
import static com.ixsaren.RE21.Multiplayer.MultiplayerTest.rooms;
import static com.ixsaren.RE21.Multiplayer.MultiplayerTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SearchRoomTest extends AppTestCase {

    /** The list shows every room of this version: none but the test's own, and none left behind. */
    @Before
    @After
    public void noOtherRooms() {
        rooms("").removeValue();
        // Gives the removal's listener callbacks, queued on the main looper, time to run before
        // the test or the next one goes on.
        runFor(50);
    }

    /**
     * Reads one text view of a laid-out row. findViewHolderForAdapterPosition gives null for a row
     * that is not laid out, and this then throws a NullPointerException.
     */
    static String row(RecyclerView list, int pos, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(pos).itemView.findViewById(id)).getText().toString();
    }

    SearchRoomActivity search() {
        SearchRoomActivity search = Robolectric.buildActivity(SearchRoomActivity.class).setup().get();
        // Half a second lets the database deliveries reach the adapter before the caller reads the
        // list.
        runFor(500);
        return search;
    }

    @Test
    public void listsRoomsWithAFreeSeatCreatesJoinsAndRefusesARoomThatFilled() {
        rooms("1").setValue(room("", ""));
        rooms("2").setValue(room("other", ""));
        rooms("3").setValue(room("other", "third"));

        SearchRoomActivity search = search();
        RecyclerView list = search.findViewById(R.id.roomList);
        // Room 3 has both seats taken and is left out, so only rooms 1 and 2 show, as 0/2 and 1/2.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("0/2", row(list, 0, R.id.roomPeoples));
        assertEquals("1/2", row(list, 1, R.id.roomPeoples));
        assertEquals(search.getString(R.string.room) + " \u21162", row(list, 1, R.id.roomNumber));

        tap(search.findViewById(R.id.createRoomBtn));
        runFor(500);
        // The created room takes the next key, 4, and stays empty until the multiplayer screen
        // opens and puts this device in the first seat.
        assertEquals(room("", ""), read("4").getValue());
        ActivityController<MultiplayerActivity> created = open(search, MultiplayerActivity.class);
        runFor(500);
        assertEquals(room(DEVICE_ID, ""), read("4").getValue());
        created.pause().stop().destroy();

        search = search();
        list = search.findViewById(R.id.roomList);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        tap(search.findViewById(R.id.connectBtn));
        runFor(500);
        ActivityController<MultiplayerActivity> joined = open(search, MultiplayerActivity.class);
        runFor(500);
        assertEquals(DEVICE_ID, read("2/p2").getValue());
        joined.pause().stop().destroy();

        search = search();
        list = search.findViewById(R.id.roomList);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The selected room fills after it was chosen, so the connect tap must see the new state.
        // It shows the full-room toast, starts nothing, and the list no longer has room 1 on top.
        rooms("1").setValue(room("a", "b"));
        tap(search.findViewById(R.id.connectBtn));
        runFor(500);
        assertEquals(search.getString(R.string.fullroom), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        list = search.findViewById(R.id.roomList);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(search.getString(R.string.room) + " \u21162", row(list, 0, R.id.roomNumber));
    }
}
